/*
 * Private address and time with no accessors, so outside code cannot read them.
 */
package com.jalsano.app.mvpmodels;

public class Delivery {
    private String address;
    private String time;
}
