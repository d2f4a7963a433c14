/*
 * Root of the address tree: holds only the list of provinces.
 */
package com.jalsano.app.data;

import java.util.ArrayList;

public class ContactCountry {

    private ArrayList<ContactProvince> provinces;

    public ArrayList<ContactProvince> getProvinces() {
        return provinces;
    }
}
