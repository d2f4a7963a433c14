/*
 * Serializable brand of a product, holding its name and description text for reading.
 */
package com.jalsano.app.mvpmodels;

import java.io.Serializable;

public class ProductCompleteBrand implements Serializable {

    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
