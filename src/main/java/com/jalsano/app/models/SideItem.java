/*
 * Holds one side-menu entry: title, icon number, badge count, entry type, login requirement and
 * deeplink. The type is one of the int constants below. Only the no-arg constructor assigns
 * defaults explicitly; the other constructors leave any field they do not take at Java's default,
 * so count is 0 and needLogin is false.
 */
package com.jalsano.app.models;

public class SideItem {

    /**
     * Values for type; NORMAL is the type the no-arg constructor sets.
     */
    public static final int NORMAL = 0;
    public static final int CART = 1;
    public static final int CATEGORY = 2;
    public static final int SUB_ITEM = 3;
    public static final int LOGIN = 4;//我的账户
    public static final int LOGIN_CHILD = 5;//我的账户子层

    private String title;
    private int icon;
    private int count;
    private int type;
    private boolean needLogin;
    private String deeplink;

    public SideItem() {
        this.title = "";
        this.icon = 0;
        this.count = 0;
        this.type = NORMAL;
        this.deeplink = "";
    }

    /**
     * The only constructor that takes a count. Title and deeplink are stored as given, including
     * null, unlike the no-arg constructor's empty strings.
     */
    public SideItem(String title, int icon, int type, int count, String deeplink) {
        setTitle(title);
        setIcon(icon);
        setCount(count);
        setType(type);
        setDeeplink(deeplink);
    }

    /**
     * Takes no count parameter, so count stays 0 and needLogin stays false.
     */
    public SideItem(String title, int icon, int type, String deeplink) {
        setTitle(title);
        setIcon(icon);
        setType(type);
        setDeeplink(deeplink);
    }

    /**
     * The only constructor that sets needLogin; count stays 0.
     */
    public SideItem(String title, int icon, int type, String deeplink, boolean needLogin) {
        setTitle(title);
        setIcon(icon);
        setType(type);
        setDeeplink(deeplink);
        setNeedLogin(needLogin);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }
}
