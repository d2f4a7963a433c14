/*
 * Requests categories from the touch host, either by id, as a plain collection, as summaries, or
 * in a simple descending listing. The load methods parse the reply with Gson and pass the list to
 * an IModelResponse; fetch errors go to its onError.
 */
package com.jalsano.app.models;

import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.mvpmodels.CategoryIndex;
import com.jalsano.app.mvpmodels.CategoryIndexSummary;
import com.jalsano.app.network.UtilVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryModel extends Model {
    private String TAG = "category";
    /**
     * The base has no extension, so each request appends either "/{id}.json" or ".json".
     */
    private String url = AppConfig.getTouchHost() + "categories";

    /**
     * For id 5 the request goes to the categories base plus "/5.json".
     */
    public void fetchModel(long id, final UtilVolley.JsonResponse responseHandler) {
        Log.i(TAG, "fetchModel category inside");
        get(url + "/" + id + ".json", null, responseHandler);
    }

    public void fetchCollection(Map<String, String> params, final UtilVolley.JsonResponse responseHandler) {
        Log.d(TAG, "fetchArray params :" + params.toString());
        get(url + ".json", params, responseHandler);
    }



    /**
     * Writes response=summary into the caller's map, so params must be non-null and mutable, and
     * the caller sees the change.
     */
    public void fetchCategoryIndexSummary(Map<String, String> params, final UtilVolley.JsonResponse responseHandler) {
        params.put("response", "summary");

        get(url + ".json", params, responseHandler);
    }

    /**
     * Network errors reach the response's onError.
     */
    public void loadCategoryIndexDataSummary(Map<String, String> params, final IModelResponse<CategoryIndexSummary> response) {

        fetchCategoryIndexSummary(params, new UtilVolley.JsonResponse() {



            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {

                Gson gson = new Gson();
                // A Gson parse failure or a null array is not caught here and is thrown out of the
                // callback instead of reaching onError.
                ArrayList<CategoryIndexSummary> list = gson.fromJson(jsonArray.toString(),
                        new TypeToken<ArrayList<CategoryIndexSummary>>() {
                        }.getType());


                response.onSuccess(null,list);
            }

            @Override
            public void onError(VolleyError volleyError) {
                response.onError(volleyError.getMessage());
            }
        });
    }

    /**
     * Asks for the simple form, ordered descending by the order field and then by id.
     */
    private void fetchCategoryIndexSimple(final UtilVolley.JsonResponse modelResponse) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("response", "simple");
        params.put("order[order]", "desc");
        params.put("order[id]", "desc");

        get(url + ".json", params, modelResponse);
    }


    /**
     * Builds a summary query limited to the given ids string and sends it through the summary
     * loader.
     */
    public void loadCategoryData(String ids, final IModelResponse<CategoryIndexSummary> response) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("response", "summary");
        params.put("ids", ids);

          loadCategoryIndexDataSummary(params,response);
    }

    public void loadCategoryIndexDataSimple(final IModelResponse<CategoryIndex> response) {

        fetchCategoryIndexSimple(new UtilVolley.JsonResponse() {


            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
                // If data is missing, the response's onError gets the parse error.
                JSONArray array = null;
                Log.i(TAG,"jsonObject"+jsonObject+"/njsonArray:"+jsonArray);
                try {
                    // The simple form returns its list under a data key, unlike the summary form,
                    // which answers with a bare array.
                    array = jsonObject.getJSONArray("data");

                } catch (JSONException e) {
                    e.printStackTrace();
                    response.onError(e.getMessage());
                    return;
                }
                Gson gson = new Gson();
                ArrayList<CategoryIndex> list = gson.fromJson(array.toString(),
                        new TypeToken<ArrayList<CategoryIndex>>() {
                        }.getType());

                // The object slot is null, and the category list carries the result.
                response.onSuccess(null,list);
            }

            @Override
            public void onError(VolleyError volleyError) {
                response.onError(volleyError.getMessage());
            }
        });

    }





}
