/*
 * A leaf of the address tree; a town carries only its name.
 */
package com.jalsano.app.data;

public class ContactTown {

    private String name;

    public String getName() {
        return name;
    }
}
