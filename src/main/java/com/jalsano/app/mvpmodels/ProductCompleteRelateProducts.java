/*
 * Serializable colour variant holding the variant product's id and a colour picture; only the
 * picture has a setter, so callers can replace it.
 */
package com.jalsano.app.mvpmodels;

import java.io.Serializable;

/**
 * The same product in another colour.
 */
public class ProductCompleteRelateProducts implements Serializable {

    private int id;
    private String color_pic;

    public int getId() {
        return id;
    }

    public String getColor_pic() {
        return color_pic;
    }

    public void setColor_pic(String color_pic) {
        this.color_pic = color_pic;
    }
}
