/*
 * Hot brand entry of the home data, exposing only its id.
 */
package com.jalsano.app.mvpmodels;

public class HomeHotbrand {

    private int id;

    public int getId() {
        return id;
    }
}
