/*
 * Serializable delivery address read through getters; only the selection flag can be set, and
 * identity rests on id alone.
 */
package com.jalsano.app.mvpmodels;

import java.io.Serializable;

/**
 * A delivery address. A new Contact has id -1, meaning "no address". Two contacts are equal
 * when their ids are. isCheck is the client's selection.
 */
public class Contact implements Serializable {

    private int id = -1;
    private String name;
    private String mobile;
    private String postcode;
    private String province;
    private String city;
    private String town;
    private String address;
    private String updated_at;
    private int user_id;
    private boolean isCheck;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getTown() {
        return town;
    }

    public String getAddress() {
        return address;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getUser_id() {
        return user_id;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    @Override
    public boolean equals(Object o) {
        // Every other field is ignored, so two unsaved contacts (both id -1) count as equal, and a
        // list's contains or indexOf finds a contact by its id.
        return o instanceof Contact && ((Contact) o).getId() == id;
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashCode consistent with equals: equal ids give equal hashes, e.g. -1
        // for every unsaved contact.
        return id;
    }
}
