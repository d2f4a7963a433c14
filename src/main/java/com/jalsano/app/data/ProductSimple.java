/*
 * Wraps one page of simple product results: a count, the list of items and an untyped facet
 * object, each with a getter and setter.
 */
package com.jalsano.app.data;

import java.util.ArrayList;

public class ProductSimple {
    
    /**
     * Stored separately from data, so it need not equal data.size(); nothing here keeps the two in
     * step.
     */
    private int count;
    private ArrayList<ProductSimpleItem> data;
    private Object products_facet;
    
    public int getCount() {
        return count;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
    
    public ArrayList<ProductSimpleItem> getData() {
        return data;
    }
    
    public void setData(ArrayList<ProductSimpleItem> data) {
        this.data = data;
    }
    
    public Object getProducts_facet() {
        return products_facet;
    }
    
    public void setProducts_facet(Object products_facet) {
        this.products_facet = products_facet;
    }
}
