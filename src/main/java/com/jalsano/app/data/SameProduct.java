package com.jalsano.app.data;

import java.util.ArrayList;

/**
 * Products similar to the one shown. Starts empty: the product page stores a new SameProduct when
 * the request fails, and its info tab reads the list's size.
 */
public class SameProduct {

    /**
     * The initializer keeps a new instance's list non-null, so its size is 0 rather than an
     * exception.
     */
    private ArrayList<SameProductInfos> product_infos = new ArrayList<SameProductInfos>();

    public ArrayList<SameProductInfos> getProduct_infos() {
        return product_infos;
    }
}
