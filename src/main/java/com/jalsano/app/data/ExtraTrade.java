/*
 * Carries four text values, product_id, measure, vipPercent and voucher_id, each with a getter and
 * setter. Even the id and percent are stored as Strings, and every field is null until set.
 */
package com.jalsano.app.data;

public class ExtraTrade {

    private String product_id;
    private String measure;
    /**
     * Kept as text, so any numeric use needs parsing by the caller.
     */
    private String vipPercent;
    private String voucher_id;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public String getVipPercent() {
        return vipPercent;
    }

    public void setVipPercent(String vipPercent) {
        this.vipPercent = vipPercent;
    }

    public String getVoucher_id() {
        return voucher_id;
    }

    public void setVoucher_id(String voucher_id) {
        this.voucher_id = voucher_id;
    }
}
