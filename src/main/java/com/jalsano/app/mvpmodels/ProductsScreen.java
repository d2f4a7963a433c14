/*
 * Holds one facet string for a product list screen; its accessors drop the underscore that the
 * field name has.
 */
package com.jalsano.app.mvpmodels;

//Screen主类
public class ProductsScreen {
    private String products_facet;

    public String getProductsfacet() {
        return products_facet;
    }

    public void setProductsfacet(String products_facet) {
        this.products_facet = products_facet;
    }
}
