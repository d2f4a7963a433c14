/*
 * Holds one app version record (app id, version number text, description, download URL and a
 * boolean mode) as plain mutable fields with no checks.
 */
package com.jalsano.app.mvpmodels;

public class Version {
    private int app;

    /**
     * Kept as text with no comparison logic here; plain string comparison would put "10" before
     * "9".
     */
    private String number;

    private String desc;

    private String download_url;

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    private boolean mode;

    public boolean isMode() {
        return mode;
    }

    public void setMode(boolean mode) {
        this.mode = mode;
    }

    public int getApp() {
        return app;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setApp(int app) {
        this.app = app;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
