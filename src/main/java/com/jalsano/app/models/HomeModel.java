/*
 * Fetches the home operations JSON from the touch host and maps the whole reply object to a single
 * Home with Gson, passing it in the object slot of the IModelResponse.
 */
package com.jalsano.app.models;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.mvpmodels.Home;
import com.jalsano.app.network.UtilVolley;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeModel extends Model {
    private String url = AppConfig.getTouchHost() + "operations/read_operations.json";

    public void fetchHome(final UtilVolley.JsonResponse response) {

        get(url, null, response);
    }

    public void loadHomeData(final IModelResponse<Home> response) {
        fetchHome(new UtilVolley.JsonResponse() {

            @Override
            public void onSuccess(final JSONObject jsonObject, final JSONArray jsonArray) {
                Gson gson = new Gson();
                // A null reply object throws here, and so does a Gson failure; neither reaches
                // onError.
                Home home = gson.fromJson(jsonObject.toString(),
                        Home.class);
                response.onSuccess(home,null);
            }

            @Override
            public void onError(final VolleyError volleyError) {
                // Passes the error's toString rather than its message, unlike the other models
                // shown.
                response.onError(volleyError.toString());
            }
        });
    }
}
