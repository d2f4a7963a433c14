/*
 * Mutable product record with public fields plus getter and setter pairs, all thirteen of which
 * the constructor sets. Because the fields are public, callers can change them without going
 * through the setters.
 */
package com.jalsano.app.models;

public class Beans {
    public int price;
    public String name;
    public int discount;
    public String updated_at;
    public int id;
    public String brand_name;
    public int mall_id;
    public String major_pic;
    public int category1_id;
    public String target;
    public int unsold_count;
    public String percent_text;
    /**
     * brand_id is a String, while id, mall_id and category1_id are ints.
     */
    public String brand_id;

    /**
     * Thirteen positional arguments in field declaration order; many share the int or String type,
     * so an argument put in the wrong slot still compiles.
     */
    public Beans(int price, String name, int discount, String updated_at, int id, String brand_name, int mall_id, String major_pic, int category1_id, String target, int unsold_count, String percent_text, String brand_id) {
        this.price = price;
        this.name = name;
        this.discount = discount;
        this.updated_at = updated_at;
        this.id = id;
        this.brand_name = brand_name;
        this.mall_id = mall_id;
        this.major_pic = major_pic;
        this.category1_id = category1_id;
        this.target = target;
        this.unsold_count = unsold_count;
        this.percent_text = percent_text;
        this.brand_id = brand_id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    /**
     * This accessor pair is named update_at but reads and writes the updated_at field, so a search
     * by field name will not find it.
     */
    public String getUpdate_at() {
        return updated_at;
    }

    public void setUpdate_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public int getMall_id() {
        return mall_id;
    }

    public void setMall_id(int mall_id) {
        this.mall_id = mall_id;
    }

    public String getMajor_pic() {
        return major_pic;
    }

    public void setMajor_pic(String major_pic) {
        this.major_pic = major_pic;
    }

    public int getCategory1_id() {
        return category1_id;
    }

    public void setCategory1_id(int category1_id) {
        this.category1_id = category1_id;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getUnsold_count() {
        return unsold_count;
    }

    public void setUnsold_count(int unsold_count) {
        this.unsold_count = unsold_count;
    }

    public String getPercent_text() {
        return percent_text;
    }

    public void setPercent_text(String percent_text) {
        this.percent_text = percent_text;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }
}
