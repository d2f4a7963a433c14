// Stand-in for okhttputils' GetBuilder (com.zhy, not served by any registry).
package com.zhy.http.okhttp.builder;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.request.RequestCall;

/**
 * Only url is supported here, while the real builder also takes params, headers and a tag.
 */
public class GetBuilder {

    private String mUrl;

    public GetBuilder url(String url) {
        mUrl = url;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(mUrl).get().build());
    }
}
