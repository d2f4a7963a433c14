/*
 * Holds one product's display and pricing details as mutable fields with get/set pairs, plus
 * nested category2 and brand objects. The class is Serializable, so it can be passed by Java
 * serialization, which also writes category2 and brand whenever they are non-null. All hourglass
 * values are stored as strings, so any arithmetic on the rate, price or duration requires the
 * caller to parse them first.
 */
package com.jalsano.app.mvpmodels;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure; adding or
 * removing fields changes it and stops older serialized copies from being read back.
 */
public class TradeUnitItemProduct implements Serializable {
    /**
     * Defaults to false when never set.
     */
    private boolean foreign_payment;
    private String color_name;
    private String color_pic;
    private String hourglass_pause_duration;
    private String hourglass_rate;
    private String hourglass_started_at;
    private String hourglass_trade_created_at;
    /**
     * Stored as text, unlike the int price fields on Trade; nothing here checks that it holds a
     * number.
     */
    private String hourglass_trade_price;
    /**
     * Defaults to 0 when never set.
     */
    private int id;
    private String label;
    private String major_pic;
    private String name;
    private String prefix;

    public boolean isForeign_payment() {
        return foreign_payment;
    }

    public void setForeign_payment(boolean foreign_payment) {
        this.foreign_payment = foreign_payment;
    }

    public String getColor_name() {
        return this.color_name;
    }

    public void setColor_name(String color_name) {
        this.color_name = color_name;
    }

    public String getColor_pic() {
        return this.color_pic;
    }

    public void setColor_pic(String color_pic) {
        this.color_pic = color_pic;
    }

    public String getHourglass_pause_duration() {
        return this.hourglass_pause_duration;
    }

    public void setHourglass_pause_duration(String hourglass_pause_duration) {
        this.hourglass_pause_duration = hourglass_pause_duration;
    }

    public String getHourglass_rate() {
        return this.hourglass_rate;
    }

    public void setHourglass_rate(String hourglass_rate) {
        this.hourglass_rate = hourglass_rate;
    }

    public String getHourglass_started_at() {
        return this.hourglass_started_at;
    }

    public void setHourglass_started_at(String hourglass_started_at) {
        this.hourglass_started_at = hourglass_started_at;
    }

    public String getHourglass_trade_created_at() {
        return this.hourglass_trade_created_at;
    }

    public void setHourglass_trade_created_at(String hourglass_trade_created_at) {
        this.hourglass_trade_created_at = hourglass_trade_created_at;
    }

    public String getHourglass_trade_price() {
        return this.hourglass_trade_price;
    }

    public void setHourglass_trade_price(String hourglass_trade_price) {
        this.hourglass_trade_price = hourglass_trade_price;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMajor_pic() {
        return this.major_pic;
    }

    public void setMajor_pic(String major_pic) {
        this.major_pic = major_pic;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }


    /**
     * Serialization writes this nested object too, so TradeProductCategory2 must be Serializable,
     * or writing a product with a non-null category2 throws NotSerializableException.
     */
    private TradeProductCategory2 category2;

    public TradeProductCategory2 getCategory2() {
        return category2;
    }

    public void setCategory2(TradeProductCategory2 category2) {
        this.category2 = category2;
    }


    /**
     * The same serialization rule applies here: a non-null brand is written along with the
     * product.
     */
    private TradeProductBrand brand;

    public TradeProductBrand getBrand() {
        return brand;
    }

    public void setBrand(TradeProductBrand brand) {
        this.brand = brand;
    }

}
