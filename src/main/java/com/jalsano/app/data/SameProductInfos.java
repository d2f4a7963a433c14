/*
 * One similar product: its id, name, main picture path and integer discount, all read-only.
 */
package com.jalsano.app.data;

public class SameProductInfos {

    private int id;
    private String name;
    private String major_pic;
    private int discount;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMajor_pic() {
        return major_pic;
    }

    public int getDiscount() {
        return discount;
    }
}
