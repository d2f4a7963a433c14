/*
 * Describes one selectable discount: a type, a display value, a percent and a uId built from type
 * and percent, plus an optional cart item. The no-arg constructor leaves type A_NONE, value empty,
 * percent 0 and uId null; the three-argument one fills all four, storing the title as value.
 */
package com.jalsano.app.mvpmodels;

import com.jalsano.app.models.CartItem;

public class DiscountItem {
    private CartItem selectedProduct;
    private String uId;
    private DiscountType type = DiscountType.A_NONE;
    private String value = "";
    private int percent = 0;

    public DiscountItem() {

    }

    public DiscountItem(int percent, String title, DiscountType type) {
        this();
        setPercent(percent);
        setValue(title);
        setType(type);
        setuId(createUId(percent, type));
    }

    /**
     * Type name followed by percent, e.g. B_VIP and 95 give "B_VIP95", so equal type and percent
     * always give equal ids.
     */
    public static String createUId(int percent, DiscountType type) {
        return type.toString() + percent;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public CartItem getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(CartItem selectedProduct) {
        this.selectedProduct = selectedProduct;
    }

    public DiscountType getType() {
        return type;
    }

    public void setType(DiscountType type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
