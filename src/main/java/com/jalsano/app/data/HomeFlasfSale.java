package com.jalsano.app.data;

import java.util.ArrayList;

/**
 * One flash sale of the home data: its time span and the product ids on sale.
 */
public class HomeFlasfSale {

    /**
     * Both times stay as text and are not parsed here.
     */
    private String start_at;
    private String end_at;
    /**
     * The product ids come as strings, not ints.
     */
    private ArrayList<String> ids;

    public String getStart_at() {
        return start_at;
    }

    public String getEnd_at() {
        return end_at;
    }

    public ArrayList<String> getIds() {
        return ids;
    }
}
