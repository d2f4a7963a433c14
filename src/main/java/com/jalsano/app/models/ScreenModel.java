package com.jalsano.app.models;

import android.util.Log;

import com.jalsano.app.base.AppConfig;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.network.VolleyParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ScreenModel extends Model {

    private String TAG = "ScreenModel";
    /**
     * The base URL ends in "&", and ".json" is appended after it again on the request line.
     */
    private String url = AppConfig.getTouchHost() + "products.json?response=simple&filter=true&per_page=10&";

    public void fetchModelFromRemote(String modelId, UtilVolley.JsonResponse responseHandler) {

        Log.d(TAG, url + modelId);

        String result = modelId;
        try {
            // If decoding fails, the raw string is used. A malformed % escape throws
            // IllegalArgumentException, which is not caught.
            result = URLDecoder.decode(modelId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        VolleyParams params = new VolleyParams();

        String[] parts = result.split("&");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.length() > 0) {
                // A part with no "=" gives a one-element array, and item[1] then throws. Values
                // that contain "=" are cut at the first "=".
                String[] item = part.split("=");
                params.add(item[0], item[1]);
                com.jalsano.app.utils.Log.d(TAG, "item = " + item[0] + "\nvalue = " + item[1]);
            }
        }

        getVolley().get(url + ".json", params, responseHandler);
    }
}
