package com.jalsano.app.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Vouchers order by endtime; the time-zone suffix after the seconds is not read.
 */
public class MyVoucherBean implements Comparable<MyVoucherBean> {

    private String name;
    private String id;
    private String endtime;
    private String endAt;
    private String trade_id;
    private String limitation;
    private String amount;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getEndtime() {
        return endtime;
    }
    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
    public String getEndAt() {
        return endAt;
    }
    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }
    public String getTrade_id() {
        return trade_id;
    }
    public void setTrade_id(String trade_id) {
        this.trade_id = trade_id;
    }
    public String getLimitation() {
        return limitation;
    }
    public void setLimitation(String limitation) {
        this.limitation = limitation;
    }
    public String getAmount() {
        return amount;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
    @Override
    public int compareTo(MyVoucherBean voucher) {
        int result = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The parse stops after the seconds, so a suffix such as "+08:00", "-05:00" or "Z" is
            // left unread. A parse failure returns 0, so the two vouchers compare equal.
            Date thisEnd = formatter.parse(this.getEndtime());
            Date otherEnd = formatter.parse(voucher.getEndtime());
            result = thisEnd.compareTo(otherEnd);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

}
