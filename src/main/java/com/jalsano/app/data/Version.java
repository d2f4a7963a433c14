package com.jalsano.app.data;

/**
 * One entry of the version config; id "2" is Android, mode is none/suggest/force and versionCode
 * is an integer in text.
 */
public class Version {

    private String id;
    private String mode;
    /**
     * Compare as integers, not strings: "12" is above "9" as a number but below it as text.
     */
    private String versionCode;
    private String version;
    private String desc;
    private String name;
    private String url;

    public String getId() {
        return id;
    }

    public String getMode() {
        return mode;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
