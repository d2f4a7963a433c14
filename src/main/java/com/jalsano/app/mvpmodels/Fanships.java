/*
 * Follow record pairing its own id with the followed brand's id.
 */
package com.jalsano.app.mvpmodels;

/**
 * A followed brand.
 */
public class Fanships {

    private int id;
    private int brand_id;

    public int getId() {
        return id;
    }

    public int getBrand_id() {
        return brand_id;
    }
}
