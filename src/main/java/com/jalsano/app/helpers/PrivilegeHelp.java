/*
 * Turns a payment channel into a rate string, giving the channel's constant only when the current
 * user shares.
 */
package com.jalsano.app.helpers;

public class PrivilegeHelp {
    public static final double UNIONPERCENT = 0.01;
    public static final double ALIPERCENT = 0.01;
    public static final double WECHATPERCENT = 0.02;

    public enum Pay {ALI, UNION, WECHAT}

    /**
     * For WECHAT and true the result is String.valueOf(0.02), which is "0.02"; any channel with
     * false gives "0".
     */
    public static String getPercent(boolean isCurrentUserShare, Pay pay) {
        String percent = "0";
        // A null pay throws NullPointerException at this switch; the default branch is never
        // reached by the three enum constants.
        switch (pay) {
            case ALI:
                percent = isCurrentUserShare ? String.valueOf(PrivilegeHelp.ALIPERCENT) : "0";
                break;
            case UNION:
                percent = isCurrentUserShare ? String.valueOf(PrivilegeHelp.UNIONPERCENT) : "0";
                break;
            case WECHAT:
                percent = isCurrentUserShare ? String.valueOf(PrivilegeHelp.WECHATPERCENT) : "0";
                break;
            default:
                percent = "0";
                break;
        }
        return percent;
    }
}
