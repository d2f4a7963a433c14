package com.jalsano.app.data;

import com.jalsano.app.mvpmodels.Contact;

import java.util.ArrayList;

/**
 * Wraps the contacts list of auction/contacts.json.
 */
public class ContactsWrapper {

    private ArrayList<Contact> contacts;

    /**
     * This stays null unless the parsed response sets the list.
     */
    public ArrayList<Contact> getContacts() {
        return contacts;
    }
}
