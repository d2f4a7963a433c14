// Stand-in for okhttputils' OkHttpUtils (com.zhy, not served by any registry): GET requests on
// okhttp 2.7.5, results delivered on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;
import com.zhy.http.okhttp.builder.GetBuilder;

public class OkHttpUtils {

    private static OkHttpClient sOkHttpClient;

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient();
        }
        return sOkHttpClient;
    }

    /**
     * 回调都通过它交给主线程。
     */
    public static Handler getDelivery() {
        return new Handler(Looper.getMainLooper());
    }
}
