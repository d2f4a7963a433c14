/*
 * A province in the address tree, holding its name and its cities.
 */
package com.jalsano.app.data;

import java.util.ArrayList;

public class ContactProvince {

    private String name;
    private ArrayList<ContactCity> cities;

    public String getName() {
        return name;
    }

    public ArrayList<ContactCity> getCities() {
        return cities;
    }
}
