/*
 * A city in the address tree, holding its name and the towns under it.
 */
package com.jalsano.app.data;

import java.util.ArrayList;

public class ContactCity {

    private String name;
    private ArrayList<ContactTown> towns;

    public String getName() {
        return name;
    }

    public ArrayList<ContactTown> getTowns() {
        return towns;
    }
}
