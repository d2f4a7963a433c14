package com.jalsano.app.data;

import java.util.ArrayList;

/**
 * Products similar to the one shown.
 */
public class SameProduct {

    private ArrayList<SameProductInfos> product_infos;

    public ArrayList<SameProductInfos> getProduct_infos() {
        return product_infos;
    }
}
