/*
 * Models the signed-in user with nested member data. AuctionUser holds the personal discount,
 * extra malls, level and default contact, while Level holds the level's own name, percent and
 * malls. Only id, name and the default contact have setters; every other field is read-only once
 * the object is built.
 */
package com.jalsano.app.models;

import com.jalsano.app.mvpmodels.Contact;

import java.util.ArrayList;

/**
 * The signed-in user. id -1 means nobody is signed in.
 */
public class User {

    /**
     * Starts at -1, so a User that has no id set reads as signed out.
     */
    private int id = -1;
    private String name;
    private String pic;
    private Account account;
    private AuctionUser auction_user;
    private String code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public Account getAccount() {
        return account;
    }

    public String getCode() {
        return code;
    }

    public AuctionUser getAuction_user() {
        return auction_user;
    }

    /**
     * Member data: a personal discount percent ("" when the level's applies), extra malls, the
     * level and the default delivery contact.
     */
    public static class AuctionUser {

        /**
         * This percent is text, while Level keeps its percent as an int.
         */
        private String percent;
        private ArrayList<Mall> malls;
        private Level level;
        private Contact default_contact;

        public String getPercent() {
            return percent;
        }

        public ArrayList<Mall> getMalls() {
            return malls;
        }

        public Level getLevel() {
            return level;
        }

        public Contact getDefault_contact() {
            return default_contact;
        }

        /**
         * Lets the default contact be replaced on the existing member object.
         */
        public void setDefault_contact(Contact default_contact) {
            this.default_contact = default_contact;
        }
    }

    /**
     * Member level; id is "1" to "5".
     */
    public static class Level {

        private String id;
        private String name;
        /**
         * A whole number here, unlike the text percents of Mall and AuctionUser.
         */
        private int percent;
        private ArrayList<Mall> malls;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPercent() {
            return percent;
        }

        public ArrayList<Mall> getMalls() {
            return malls;
        }
    }
}
