/*
 * Base for payment methods: subclasses implement pay and report the outcome through IPayResult.
 */
package com.jalsano.app.mvpmodels;

import android.content.Context;

public abstract class CommonPay {

    /**
     * Static, so one value is shared by all payers and each subclass constructor overwrites it.
     */
    private static int REQUEST_CODE = -1;
    protected Context mContext;

    public static int getRequestCode() {
        return REQUEST_CODE;
    }

    protected static void setRequestCode(int requestCode) {
        REQUEST_CODE = requestCode;
    }

    public CommonPay(Context context) {
        mContext = context;
    }

    public interface IPayResult {
        void onSuccess();

        void onFailed(String error);
    }

    abstract public void pay(int tradeId, IPayResult handler);
}
