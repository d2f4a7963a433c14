// Stand-in for okhttputils' RequestCall (com.zhy, not served by any registry): runs the request
// on okhttp's background threads and hands the result to the callback on the main thread.
package com.zhy.http.okhttp.request;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

public class RequestCall {

    private final Request mRequest;

    public RequestCall(Request request) {
        mRequest = request;
    }

    /**
     * Unlike okhttputils, whose execute also calls the callback's onBefore first and onAfter after
     * onResponse or onError, this stub calls only parseNetworkResponse, then onResponse or
     * onError.
     */
    public <T> void execute(final Callback<T> callback) {
        OkHttpUtils.getOkHttpClient().newCall(mRequest).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendError(callback, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("下载失败，HTTP " + response.code());
                    }
                    final T result = callback.parseNetworkResponse(response);
                    OkHttpUtils.getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    sendError(callback, e);
                } finally {
                    try {
                        response.body().close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    private void sendError(final Callback<?> callback, final Exception e) {
        OkHttpUtils.getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(mRequest, e);
            }
        });
    }
}
