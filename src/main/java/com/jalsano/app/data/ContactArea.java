/*
 * Holds a list of ContactCountry entries; the getter returns the same list the setter stored, or
 * null if none was ever set.
 */
package com.jalsano.app.data;

import java.util.ArrayList;

public class ContactArea {
    
    private ArrayList<ContactCountry> countries;
    
    public ArrayList<ContactCountry> getCountries() {
        return countries;
    }
    
    public void setCountries(ArrayList<ContactCountry> countries) {
        this.countries = countries;
    }
}
