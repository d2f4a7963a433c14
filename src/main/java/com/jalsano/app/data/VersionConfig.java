/*
 * Holds a list of Version entries in the field configs; the setter stores, and the getter returns,
 * that same list reference.
 */
package com.jalsano.app.data;

import java.util.ArrayList;

public class VersionConfig {

    private ArrayList<Version> configs;

    public ArrayList<Version> getConfigs() {
        return configs;
    }

    public void setConfigs(ArrayList<Version> configs) {
        this.configs = configs;
    }

}
