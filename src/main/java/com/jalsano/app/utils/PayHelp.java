/*
 * Packs a payment result into a Bundle under the KEY_* names for SubmitOrderSuccessActivity to
 * read.
 */
package com.jalsano.app.utils;

import android.os.Bundle;

import com.jalsano.app.activities.SubmitOrderSuccessActivity;

public class PayHelp {
    public final static String KEY_CHOOSE_SERVICE = "KEY_CHOOSE_SERVICE";
    public final static String KEY_CHOOSE_STATE = "KEY_CHOOSE_STATE";
    public final static String KEY_PAY_HAVETOPAY = "KEY_PAY_HAVETOPAY";
    public final static String KEY_TRADE_ID = "KEY_TRADE_ID";
    public final static String KEY_PAY_MONEY = "KEY_PAY_MONEY";

    /**
     * The four service choices are distinct ints, stored unchanged under KEY_CHOOSE_SERVICE.
     */
    public final static int VALUE_CHOOSE_WECHAT = 0x0000c9;
    public static final int VALUE_CHOOSE_AIL = 0x0000ca;
    public final static int VALUE_CHOOSE_UNION = 0x0000cb;
    public final static int VALUE_CHOOSE_DELIVERY = 0x0000cc;

    /**
     * state picks one of two activity constants; havePay and tradeId are added only when
     * MeasureTextUtil.isValidText accepts them, so readers must allow for those keys being absent.
     */
    public static Bundle getBundle(int servic, boolean state, String havePay, String tradeId) {
        Log.d("PayHelp", "servic = " + servic + "\n" + "state" + state + "\n" + "havePay" + havePay + "\n" + "tradeId" + tradeId);
        Bundle bundle = new Bundle();
        // SubmitOrderSuccessActivity reads the state as one of its VALUE_CHOOSE_* strings and the
        // amount under KEY_PAY_MONEY.
        bundle.putString(KEY_CHOOSE_STATE, state ? SubmitOrderSuccessActivity.VALUE_CHOOSE_ALI
                : SubmitOrderSuccessActivity.VALUE_CHOOSE_PAY_FAIL);
        bundle.putInt(KEY_CHOOSE_SERVICE, servic);
        if (MeasureTextUtil.isValidText(havePay)) {
            bundle.putString(KEY_PAY_MONEY, havePay);
        }
        if (MeasureTextUtil.isValidText(tradeId)) {
            // A tradeId that passes the check must still be a decimal int string; "12a" would make
            // Integer.parseInt throw NumberFormatException.
            bundle.putInt(KEY_TRADE_ID, Integer.parseInt(tradeId));
        }
        return bundle;
    }
}
