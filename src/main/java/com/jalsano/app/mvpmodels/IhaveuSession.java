package com.jalsano.app.mvpmodels;

import java.util.Date;

import com.jalsano.app.utils.UGTime;

/**
 * The session: current_user is the signed-in user's id as text (null when nobody is signed in),
 * current_time the server's time "yyyy-MM-dd HH:mm:ss".
 */
public class IhaveuSession {

    /**
     * Null when signed out; check it before reading it as an id.
     */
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
        // a server time, in the server's zone as UGTime reads it
        long time = UGTime.decodeTime(current_time);
        // A 0 from decodeTime is taken as a failed parse, so callers must check for null.
        return time == 0 ? null : new Date(time);
    }
}
