// Stand-in for the Alipay SDK's PayTask (not served by any registry). A billing service: pay()
// answers unpaid (the user cancelled, resultStatus 6001) unless a test has called answerNextPaid().
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * 支付宝支付。没有支付宝客户端，所以每次都按"用户取消"回答。
 */
public class PayTask {

    private static boolean sNextPaid;

    public PayTask(Activity activity) {
    }

    /**
     * Only for tests: the next pay() call answers paid. The app never calls this.
     */
    public static synchronized void answerNextPaid() {
        sNextPaid = true;
    }

    /**
     * isShowPayLoading is ignored here, unlike the real SDK.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        synchronized (PayTask.class) {
            if (sNextPaid) {
                sNextPaid = false;
                return "resultStatus={9000};memo={};result={" + orderInfo + "}";
            }
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
