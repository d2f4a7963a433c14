package com.jalsano.app.data;

import java.io.Serializable;

/**
 * category2 of a product detail; measure_properties is a comma-separated list.
 */
public class ProductCompleteCategory2 implements Serializable {

    /**
     * Splitting "x,y,z" on commas gives three entries.
     */
    private String measure_properties;

    public String getMeasure_properties() {
        return measure_properties;
    }
}
