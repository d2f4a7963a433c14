package com.jalsano.app.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Volley front end of the app. Requests go through the default HurlStack, so the JVM's
 * CookieHandler (installed by UserManager) applies; setCookie adds an explicit Cookie header to
 * every request of this instance. GET and DELETE params go into the query string, POST and PUT
 * params into a form-encoded body. A VolleyParams is a Map, so its repeated keys are sent too.
 */
public class UtilVolley {

    /**
     * Ten seconds per attempt; with no retries, this is the whole wait for a request.
     */
    private static final int TIMEOUT_MS = 10000;
    /**
     * 4 MiB of decoded bitmaps: sizeOf counts row bytes times height, so a 1000×1000 ARGB_8888
     * image (4,000,000 bytes) nearly fills it.
     */
    private static final int IMAGE_CACHE_BYTES = 4 * 1024 * 1024;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private String mCookie = "";

    /**
     * The body is a JSON object or a JSON array: an array comes with a null object; an object
     * comes with an empty array (SeachActivity logs the array of its object answers).
     */
    public interface JsonResponse {
        void onSuccess(JSONObject object, JSONArray array);

        void onError(VolleyError error);
    }

    public interface StringResponse {
        void onSuccess(String response);

        void onError(VolleyError error);
    }

    public UtilVolley(Context context) {
        // The application context, so the queue does not keep an Activity alive.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(IMAGE_CACHE_BYTES) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public void setCookie(String cookie) {
        mCookie = cookie;
    }

    public void clearCookie() {
        mCookie = "";
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void loadImage(String url, ImageView view, int defaultImageResId, int errorImageResId) {
        // A 0 for either id leaves the view as it is in that case.
        mImageLoader.get(url, ImageLoader.getImageListener(view, defaultImageResId, errorImageResId));
    }

    public void get(String url, JsonResponse response) {
        get(url, null, response);
    }

    public void get(String url, Map<String, String> params, JsonResponse response) {
        // GET carries no body, so params go into the URL and getParams returns null.
        add(new JsonRequest(Request.Method.GET, withQuery(url, params), null, response));
    }

    public void post(String url, Map<String, String> params, JsonResponse response) {
        // POST and PUT send params as a form body, which Volley encodes in UTF-8.
        add(new JsonRequest(Request.Method.POST, url, params, response));
    }

    public void put(String url, Map<String, String> params, JsonResponse response) {
        add(new JsonRequest(Request.Method.PUT, url, params, response));
    }

    public void delete(String url, Map<String, String> params, JsonResponse response) {
        add(new JsonRequest(Request.Method.DELETE, withQuery(url, params), null, response));
    }

    public void get(String url, final StringResponse response) {
        add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                response.onSuccess(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                response.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return cookieHeaders();
            }
        });
    }

    private void add(Request<?> request) {
        // API answers depend on the session, so none is kept in Volley's cache; no retry, so a
        // slow POST is never sent twice.
        request.setShouldCache(false);
        // Zero retries with backoff 1: a single attempt of TIMEOUT_MS, then onError with a
        // TimeoutError.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        mRequestQueue.add(request);
    }

    private Map<String, String> cookieHeaders() {
        // Never returns null; the empty map is immutable, so callers must not add to it.
        if (mCookie.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", mCookie);
        return headers;
    }

    /**
     * Appends the URL-encoded params to the URL, which may already hold a query ("a.json?x=1",
     * "a.json?").
     */
    private static String withQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // "a.json" gets '?', "a.json?x=1" gets '&', and "a.json?" or "a.json?x=1&" get nothing.
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        try {
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                // Keys and values must not be null. Form encoding turns "a b&c" into "a+b%26c".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    private class JsonRequest extends Request<Object> {
        private Map<String, String> mParams;
        private JsonResponse mResponse;

        JsonRequest(int method, String url, Map<String, String> params, final JsonResponse response) {
            // Every error reaches response.onError, parse errors included, since
            // parseNetworkResponse returns them as Response.error.
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    response.onError(error);
                }
            });
            mParams = params;
            mResponse = response;
        }

        @Override
        protected Map<String, String> getParams() {
            return mParams;
        }

        @Override
        public Map<String, String> getHeaders() {
            // Read when the request is sent, so a setCookie after queuing still applies to a
            // request that has not gone out yet.
            return cookieHeaders();
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decoded with the Content-Type charset (ISO-8859-1 when none), like a StringRequest.
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers)).trim();
                // An empty body (e.g. after a DELETE) counts as an empty object.
                Object json = text.isEmpty() ? new JSONObject() : new JSONTokener(text).nextValue();
                // nextValue can also yield a String, number or boolean for bodies like 42 or true;
                // those become parse errors.
                if (json instanceof JSONObject || json instanceof JSONArray) {
                    return Response.success(json, null);
                }
                return Response.error(new ParseError(new Exception("not a JSON object or array")));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(Object json) {
            // Delivered on the main thread; an array answer arrives with a null object.
            if (json instanceof JSONArray) {
                mResponse.onSuccess(null, (JSONArray) json);
            } else {
                mResponse.onSuccess((JSONObject) json, new JSONArray());
            }
        }
    }
}
