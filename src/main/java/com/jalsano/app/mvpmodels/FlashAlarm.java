/*
 * Carries the data for one product's sale alarm: start and end times as strings, the AlarmManager
 * and PendingIntent used to set it, the product id, a cancel flag and a remind status. The class
 * itself only stores these values and calls no alarm method, so scheduling and cancelling happen
 * wherever the handles are used. The shorter constructor is for a new alarm with fixed defaults;
 * the longer one restores every field, including remindStatus and isCancel.
 */
package com.jalsano.app.mvpmodels;

import android.app.AlarmManager;
import android.app.PendingIntent;

/**
 * 用于储存单例商品闹铃信息的类
 */
public class FlashAlarm {

    /**
     * The times are kept as given, unparsed.
     */
    private String start_at;
    private String end_at;
    private AlarmManager manager;
    private PendingIntent pi;
    private boolean isCancel;
    private int product_id;
    private int remindStatus;

    public int getRemindStatus() {
        return remindStatus;
    }

    public void setRemindStatus(int remindStatus) {
        this.remindStatus = remindStatus;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void setIsCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public PendingIntent getPi() {
        return pi;
    }

    public void setPi(PendingIntent pi) {
        this.pi = pi;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public FlashAlarm(String start_at, String end_at, AlarmManager manager, PendingIntent pendingIntent, int product_id) {
        this.start_at = start_at;
        this.end_at = end_at;
        this.manager = manager;
        this.pi = pendingIntent;
        this.product_id = product_id;
        // The short form fixes remindStatus at 2 and leaves isCancel at its default false.
        remindStatus = 2;
    }

    public FlashAlarm(String start_at, String end_at, AlarmManager manager, PendingIntent pendingIntent, int product_id, int remindStatus, boolean isCancel) {
        this.start_at = start_at;
        this.end_at = end_at;
        this.manager = manager;
        this.pi = pendingIntent;
        this.isCancel = isCancel;
        this.product_id = product_id;
        this.remindStatus  = remindStatus;
    }

    public String getStart_at() {
        return start_at;
    }

    public void setStart_at(String start_at) {
        this.start_at = start_at;
    }

    public String getEnd_at() {
        return end_at;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }

    public AlarmManager getManager() {
        return manager;
    }

    public void setManager(AlarmManager manager) {
        this.manager = manager;
    }
}
