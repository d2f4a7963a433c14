/*
 * Describes one row in a list of order extras, tagged by one of the four TYPE_ constants. The
 * constructor takes every field at once, and the getters and setters read or replace them one at a
 * time. Which of voucher, discount, container or productSummary matters depends on the type, but
 * the class never checks that they agree with it. It also keeps a reference to an adapter view
 * holder supplied by the caller.
 */
package com.jalsano.app.data;

import com.jalsano.app.adapters.SubmitOrderProductAdapter;
import com.jalsano.app.mvpmodels.ProductSummary;
import com.jalsano.app.mvpmodels.Voucher;

public class ExtraCoupon {

    /**
     * Values for the type field; nothing here rejects a type outside 0 to 3.
     */
    public static final int TYPE_LABEL = 0;
    public static final int TYPE_VOUCHER = 1;
    public static final int TYPE_OTHER_CONTAINER = 2;
    public static final int TYPE_USER_DISCOUNT = 3;

    private int type;
    /**
     * The only constructor overwrites this initializer with its argument, so the starting value
     * always comes from the caller.
     */
    private boolean isCheck = false;

    // common variables
    private String label;

    // Voucher data
    private Voucher voucher;
    // user discount
    private int discount;

    // other container
    private String container;
    private ProductSummary productSummary;
    /**
     * Held by reference, so this object stays tied to the holder it was given until
     * setSubmitOrderProductHolder replaces it.
     */
    private SubmitOrderProductAdapter.SubmitOrderProductHolder mSubmitOrderProductHolder;

    /**
     * The argument order differs from the field order: voucher and discount come before label and
     * container. Because label and container are both String, swapping those two arguments still
     * compiles.
     */
    public ExtraCoupon(int type, boolean isCheck, Voucher voucher, int discount, String label, String container, ProductSummary productSummary, SubmitOrderProductAdapter.SubmitOrderProductHolder mSubmitOrderProductHolder) {
        this.type = type;
        this.isCheck = isCheck;
        this.voucher = voucher;
        this.discount = discount;
        this.label = label;
        this.container = container;
        this.productSummary = productSummary;
        this.mSubmitOrderProductHolder = mSubmitOrderProductHolder;
    }

    public ProductSummary getProductSummary() {
        return productSummary;
    }

    public void setProductSummary(ProductSummary productSummary) {
        this.productSummary = productSummary;
    }

    public SubmitOrderProductAdapter.SubmitOrderProductHolder getSubmitOrderProductHolder() {
        return mSubmitOrderProductHolder;
    }

    public void setSubmitOrderProductHolder(SubmitOrderProductAdapter.SubmitOrderProductHolder submitOrderProductHolder) {
        mSubmitOrderProductHolder = submitOrderProductHolder;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
