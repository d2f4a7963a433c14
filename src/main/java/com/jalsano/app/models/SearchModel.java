/*
 * Sends search parameters to search.json on the touch host through Model's get and hands the raw
 * response to the caller. The parameters are logged first when they are not null.
 */
package com.jalsano.app.models;

import android.util.Log;

import com.jalsano.app.base.AppConfig;
import com.jalsano.app.network.UtilVolley;

import java.util.Map;

public class SearchModel extends Model {

    private String TAG = "Search";
    private String url = AppConfig.getTouchHost() + "search";

    public void fetchModelFromRemote(Map<String, String> params, UtilVolley.JsonResponse responseHandler) {

        if(params != null)
            Log.d(TAG, "fetchArray params :" + params.toString());

        get(url + ".json", params, responseHandler);
    }
}
