/*
 * Favourite record: its own id plus the id of the favourited product.
 */
package com.jalsano.app.mvpmodels;

/**
 * A favourite product.
 */
public class Favorites {

    private int id;
    private int product_id;

    public int getId() {
        return id;
    }

    public int getProduct_id() {
        return product_id;
    }
}
