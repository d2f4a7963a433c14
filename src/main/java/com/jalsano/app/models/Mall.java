package com.jalsano.app.models;

/**
 * A mall open to a member; percent is the mall's discount percent as text.
 */
public class Mall {

    private int id;
    /**
     * The percent arrives as text and needs parsing before any arithmetic.
     */
    private String percent;

    public int getId() {
        return id;
    }

    public String getPercent() {
        return percent;
    }
}
