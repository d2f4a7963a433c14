package com.jalsano.app.mvpmodels;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The session: current_user is the signed-in user's id as text (null when nobody is signed in),
 * current_time the server's time "yyyy-MM-dd HH:mm:ss".
 */
public class IhaveuSession {

    private String current_user;
    private String current_time;

    public String getCurrent_user() {
        return current_user;
    }

    public String getCurrent_time() {
        return current_time;
    }

    /**
     * The server time as a Date; null when current_time cannot be parsed.
     */
    public Date getdate() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(current_time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
