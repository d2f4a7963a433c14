/*
 * A product reference that carries only its integer id.
 */
package com.jalsano.app.data;

public class ProductSimpleItem {

    private int id;

    public int getId() {
        return id;
    }
}
