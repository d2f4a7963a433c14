// Stand-in for okhttputils' Callback (com.zhy, not served by any registry). parseNetworkResponse
// runs on a background thread; the other methods are called on the main thread.
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Unlike okhttputils, this Callback has no onBefore or onAfter hooks.
 */
public abstract class Callback<T> {

    /**
     * progress 从 0 到 1。
     */
    public void inProgress(float progress) {
    }

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);
}
