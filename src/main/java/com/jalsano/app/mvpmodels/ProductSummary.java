package com.jalsano.app.mvpmodels;

import java.io.Serializable;

/**
 * A product as lists show it. price is the list price, discount the selling price;
 * measures_unsold_count is JSON text {measure: count}. couponPrice is the coupon amount the
 * order screen applies to this product.
 */
public class ProductSummary implements Serializable {

    private int id;
    private String name;
    private String brand_name;
    private String major_pic;
    private int price;
    /**
     * discount is the selling price, not a rate or an amount off.
     */
    private int discount;
    private String label;
    private int location_id;
    private int mall_id;
    private String color_name;
    private int unsold_count;
    /**
     * JSON text such as {"M":3,"L":0}; parse it before reading a size's stock.
     */
    private String measures_unsold_count;
    /**
     * Text, unlike price and discount.
     */
    private String minimum_price;
    /**
     * Not from the answer: the order screen sets it, and it is 0 until then.
     */
    private int couponPrice;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getMajor_pic() {
        return major_pic;
    }

    public int getPrice() {
        return price;
    }

    public int getDiscount() {
        return discount;
    }

    public String getLabel() {
        return label;
    }

    public int getLocation_id() {
        return location_id;
    }

    public int getMall_id() {
        return mall_id;
    }

    public String getColor_name() {
        return color_name;
    }

    public int getUnsold_count() {
        return unsold_count;
    }

    public String getMeasures_unsold_count() {
        return measures_unsold_count;
    }

    public String getMinimum_price() {
        return minimum_price;
    }

    public int getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(int couponPrice) {
        this.couponPrice = couponPrice;
    }
}
