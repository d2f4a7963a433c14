package com.jalsano.app.mvpmodels;

import java.io.Serializable;

/**
 * A product image: large is a partial image path.
 */
public class ProductCompleteImages implements Serializable {

    /**
     * large is partial and must be joined to a base before loading.
     */
    private String large;
    private String description;

    public String getLarge() {
        return large;
    }

    public String getDescription() {
        return description;
    }
}
