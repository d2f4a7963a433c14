package com.jalsano.app.mvpmodels;

import java.util.ArrayList;
import java.util.Date;

import com.jalsano.app.utils.UGTime;

/**
 * A voucher of the user; what it is worth and when it holds comes from its event.
 */
public class Voucher {

    /**
     * id is text, not a number.
     */
    private String id;
    private String event_id;
    /**
     * Integer, not int, so an unused voucher reads null rather than 0.
     */
    private Integer trade_id;
    private Event event;

    public String getId() {
        return id;
    }

    public String getEvent_id() {
        return event_id;
    }

    /**
     * The trade that used this voucher; null while it is unused.
     */
    public Integer getTrade_id() {
        return trade_id;
    }

    public Event getEvent() {
        return event;
    }

    /**
     * The voucher event: amount off a single product of at least limitation, for the clients
     * listed (null: all), between started_at and ended_at ("yyyy-MM-dd HH:mm:ss").
     */
    public static class Event {
        private String name;
        private int amount;
        /**
         * The least product price the amount applies to: amount 50 with limitation 300 fits a 300
         * product but not a 299 one.
         */
        private int limitation;
        /**
         * Null means every client; otherwise only the listed clients may use it.
         */
        private ArrayList<String> clients;
        private String started_at;
        private String ended_at;
        private String startime;
        private String endtime;

        public String getName() {
            return name;
        }

        public int getAmount() {
            return amount;
        }

        public int getLimitation() {
            return limitation;
        }

        public ArrayList<String> getClients() {
            return clients;
        }

        public String getStarted_at() {
            return started_at;
        }

        public String getEnded_at() {
            return ended_at;
        }

        public String getStartime() {
            return startime;
        }

        public String getEndtime() {
            return endtime;
        }

        /**
         * The end of the event as a Date; null when ended_at cannot be parsed.
         */
        public Date getdate() {
            // a server time, in the server's zone as UGTime reads it
            long time = UGTime.decodeTime(ended_at);
            // ended_at is used, not endtime; a 0 from decodeTime is taken as a failed parse.
            return time == 0 ? null : new Date(time);
        }
    }
}
