/*
 * Category reference carrying only its numeric id, read through getId.
 */
package com.jalsano.app.mvpmodels;

public class CategoryIndex {

    private int id;

    public int getId() {
        return id;
    }
}
