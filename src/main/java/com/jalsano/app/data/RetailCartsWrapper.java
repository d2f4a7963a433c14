/*
 * Holds a list of RetailCart entries; the getter returns the stored list itself, or null until one
 * is set.
 */
package com.jalsano.app.data;

import java.util.ArrayList;

public class RetailCartsWrapper {
    
    private ArrayList<RetailCart> retail_carts;
    
    public ArrayList<RetailCart> getRetail_carts() {
        return retail_carts;
    }
    
    public void setRetail_carts(ArrayList<RetailCart> retail_carts) {
        this.retail_carts = retail_carts;
    }
}
