/*
 * Fetches brand data from the touch host through the inherited get call and hands the results to
 * caller callbacks. The full brand list is passed through as raw JSON, while brand summaries are
 * parsed into objects with Gson.
 */
package com.jalsano.app.datarequest;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.data.BrandSummary;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.Model;
import com.jalsano.app.network.UtilVolley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandRequest extends Model {

    /**
     * Asks for brands ordered by initial, ascending.
     */
    private String url = AppConfig.getTouchHost() + "brands.json?order[initial]=asc";

    public void loadBrandSimpleData(final UtilVolley.JsonResponse jsonResponse) {
        get(url, null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                try {
                    // Only the data array is forwarded as the second callback argument; the full
                    // response object is passed as well.
                    JSONArray jsonArray = response.getJSONArray("data");
                    jsonResponse.onSuccess(response, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without a data array is reported as a new, empty VolleyError, so
                    // the caller gets no detail about the parse failure.
                    jsonResponse.onError(new VolleyError());
                }
            }

            @Override
            public void onError(VolleyError error) {
                jsonResponse.onError(error);
            }
        });
    }

    private String urlSummary = AppConfig.getTouchHost() + "brands.json?response=summary&ids=";

    /**
     * The id string is appended to the query unencoded, e.g. id "12" gives ...&ids=12.
     */
    public void loadBrandSummaryData(String id, final IModelResponse<BrandSummary> modelResponse) {
        get(urlSummary + id, null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                // Parses the callback's array argument, not the object, and delivers the list with
                // a null single model.
                ArrayList<BrandSummary> list = gson.fromJson(responseArray.toString(),
                        new TypeToken<ArrayList<BrandSummary>>(){}.getType());
                modelResponse.onSuccess(null, list);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError("网络错误");
            }
        });
    }

}
