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

    public void fetchModelFromRemote(String query, UtilVolley.JsonResponse responseHandler) {

        Log.d(TAG, url + query);

        VolleyParams params = new VolleyParams();

        String[] parts = query.split("&");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.length() > 0) {
                // A part with no "=" has an empty value; a value keeps any "=" after the first.
                String[] item = part.contains("=") ? part.split("=", 2) : new String[]{part, ""};
                try {
                    // Each name and value is decoded after the split; if decoding fails (a stray
                    // "%"), the raw text is used.
                    item[0] = URLDecoder.decode(item[0], "UTF-8");
                    item[1] = URLDecoder.decode(item[1], "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                params.add(item[0], item[1]);
                com.jalsano.app.utils.Log.d(TAG, "item = " + item[0] + "\nvalue = " + item[1]);
            }
        }

        getVolley().get(url + ".json", params, responseHandler);
    }
}
