package com.jalsano.app.models;

import com.jalsano.app.network.VolleyParams;

/**
 * A sort choice of the product list: its label and the order params it adds to the request.
 */
public class SortItem {

    private String name;
    private VolleyParams params;

    public SortItem(String name, VolleyParams params) {
        this.name = name;
        // The params are held as given, not copied, so changing them later changes this sort.
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public VolleyParams getParams() {
        return params;
    }
}
