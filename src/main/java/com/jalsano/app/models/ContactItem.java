/*
 * Wraps one contact JSON object together with a selection flag that starts out false.
 */
package com.jalsano.app.models;

import com.jalsano.app.utils.Log;

import org.json.JSONObject;

public class ContactItem {
    private final String TAG = "ContactItem";
    private JSONObject contact;
    private boolean isSelected = false;

    /**
     * A null contact only logs at debug level and leaves the field null.
     */
    public ContactItem(JSONObject contact) {
        if (contact != null) {
            this.contact = contact;
        } else {
            Log.d(TAG,"arg error contact is null");
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public JSONObject getContact() {
        return contact;
    }

    public void setContact(JSONObject contact) {
        this.contact = contact;
    }
}
