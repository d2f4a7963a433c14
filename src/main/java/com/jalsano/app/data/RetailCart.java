package com.jalsano.app.data;

/**
 * One cart row (one unit of a product in a size). isCheck is the client's selection.
 */
public class RetailCart {

    private int id;
    /**
     * id is the cart row's own id and is separate from product_id.
     */
    private int product_id;
    private String measure;
    /**
     * Defaults to false, so every row starts unselected.
     */
    private boolean isCheck;

    public int getId() {
        return id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getMeasure() {
        return measure;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
