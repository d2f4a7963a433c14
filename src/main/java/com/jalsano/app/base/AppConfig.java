package com.jalsano.app.base;

import com.jalsano.app.R;

/**
 * Server hosts and fixed ids. Every host comes from the one setting R.string.server_host, so the
 * getters may only be called once BaseApplication.onCreate has run; the ids are plain constants
 * because getWXid() is read when BaseApplication is loaded.
 */
public class AppConfig {

    private static final String WX_APP_ID = "wx0000000000000000";
    private static final String LEANCLOUD_APP_ID = "YOUR_LEANCLOUD_APP_ID";
    private static final String LEANCLOUD_APP_KEY = "YOUR_LEANCLOUD_APP_KEY";
    /** Id of this app on the message host (devices, apps, versions). */
    private static final String APP_ID = "2";
    /** category1 id of the 全球U选 products, which the product page does not show. */
    private static final String UXUAN_CATEGORY_ID = "99";

    private static String getServerHost() {
        // The resource is read on every call through the application context, so BaseApplication
        // must already exist.
        return BaseApplication.getContext().getString(R.string.server_host);
    }

    public static String getApiHost() {
        // The result ends with "/": a host of h gives h/, and paths are appended without a leading
        // slash.
        return getServerHost() + "/";
    }

    /**
     * Same form as getApiHost: the host plus "/".
     */
    public static String getTouchHost() {
        return getServerHost() + "/";
    }

    /**
     * Same form as getApiHost: the host plus "/".
     */
    public static String getMHost() {
        return getServerHost() + "/";
    }

    /** No trailing slash: callers append "/api/...". */
    public static String getEPMHost() {
        return getServerHost();
    }

    /** No trailing slash: callers append "/devices.json", "/apps/"... */
    public static String getMessageHost() {
        return getServerHost();
    }

    public static String getVersionUrl() {
        // The host plus the fixed path, e.g. h gives h/configs/version.json.
        return getServerHost() + "/configs/version.json";
    }

    /** Empty: ImageHelper keeps its own image hosts. */
    public static String getCDN() {
        return "";
    }

    public static String getWXid() {
        return WX_APP_ID;
    }

    public static String getLeancloudKey() {
        return LEANCLOUD_APP_KEY;
    }

    public static String getLeancloudId() {
        return LEANCLOUD_APP_ID;
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static String getUxuanId() {
        return UXUAN_CATEGORY_ID;
    }
}
