/*
 * Fetches the theme list from the touch host and parses the top-level JSON array into Choiceness
 * objects for an IModelResponse.
 */
package com.jalsano.app.models;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.mvpmodels.Choiceness;
import com.jalsano.app.network.UtilVolley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoicenessModel extends Model {

    private String url = AppConfig.getTouchHost() + "/operations/read_themes.json";

    /**
     * Sends no query parameters, and the caller handles the raw reply.
     */
    public void fetchChoiceness(final UtilVolley.JsonResponse response) {
        get(url, null, response);
    }

    /**
     * Errors reach the response's onError.
     */
    public void loadChoicenessData(final IModelResponse<Choiceness> response) {
        fetchChoiceness(new UtilVolley.JsonResponse() {

            @Override
            public void onSuccess(final JSONObject jsonObject, final JSONArray jsonArray) {
                Gson gson = new Gson();
                // The reply must be a top-level array; a null array or a Gson failure throws out
                // of the callback.
                ArrayList<Choiceness> list = gson.fromJson(jsonArray.toString(),
                        new TypeToken<ArrayList<Choiceness>>() {
                        }.getType());


                // The object slot is null, and the theme list carries the result.
                response.onSuccess(null,list);
            }

            @Override
            public void onError(final VolleyError volleyError) {
                response.onError(volleyError.getMessage());
            }
        });
    }
}
