package com.jalsano.app.mvpmodels;

import java.io.Serializable;

/**
 * Where a product ships from; id 1 is the mainland.
 */
public class Location implements Serializable {

    /**
     * 1 is the mainland; any other id ships from elsewhere.
     */
    private int id;

    public int getId() {
        return id;
    }
}
