/*
 * Pairs a product summary with an id and a check flag that the constructor sets to false; after
 * that only setIsCheck changes the flag.
 */
package com.jalsano.app.mvpmodels;

public class ProductCollect {
    private ProductSummary productSummary;
    private boolean isCheck;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Declared after its accessors, but set by the constructor like the other fields.
     */
    private int id;

    public ProductCollect(ProductSummary ps, int id) {
        this.productSummary = ps;
        this.isCheck = false;
        this.id = id;
    }

    public ProductSummary getProductSummary() {
        return productSummary;
    }

    public void setProductSummary(ProductSummary productSummary) {
        this.productSummary = productSummary;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
