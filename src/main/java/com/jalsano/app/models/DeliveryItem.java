package com.jalsano.app.models;

/**
 * One logistics step: what happened, where and when.
 */
public class DeliveryItem {

    private String action;
    private String address;
    /**
     * All three fields stay as text; time is not parsed here.
     */
    private String time;

    public String getAction() {
        return action;
    }

    public String getAddress() {
        return address;
    }

    public String getTime() {
        return time;
    }
}
