/*
 * Wraps the fanship endpoints under AppConfig.getApiHost for listing, creating and removing.
 * loadFanshipsDataCollectionSimple fetches the list, takes the "fanships" array from the response
 * object and maps it to Fanships with Gson, then delivers that list with a null single item
 * through IModelResponse. Both JSON errors and Volley errors end up as onError messages.
 */
package com.jalsano.app.models;

import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.mvpmodels.Fanships;
import com.jalsano.app.network.UtilVolley;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandCollectModel extends Model {

	private String TAG = "BrandCollectModel";
	private String url_getCollection = AppConfig.getApiHost()
			+ "auction/fanships.json";
	private String url_delete = AppConfig.getApiHost() + "auction/fanships/";
	private String url_create = AppConfig.getApiHost() + "auction/fanships.json";

	/**
	 * Sends no query parameters; fetchCollectiononly is the variant that passes the caller's
	 * params on.
	 */
	public void fetchCollection(Map<String, String> params,
			UtilVolley.JsonResponse response) {
		get(url_getCollection, null, response);
	}
	public void loadFanshipsDataCollectionSimple(final IModelResponse<Fanships> response) {
		fetchCollection(null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject jsonobject, JSONArray responseArray) {
                try {
                    // Reads the array from the response object, not from the top-level
                    // responseArray argument; if the key is missing, the JSONException goes to
                    // onError.
                    JSONArray fanships = jsonobject.getJSONArray("fanships");
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic ArrayList<Fanships> type,
                    // so Gson builds Fanships elements rather than generic maps.
                    java.lang.reflect.Type listType = new TypeToken<ArrayList<Fanships>>(){}.getType();
                    ArrayList<Fanships> fanshipsArrayList =  gson.fromJson(fanships.toString(), listType);

                    response.onSuccess(null, fanshipsArrayList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    response.onError(e.getMessage());
                }
            }

            @Override
            public void onError(VolleyError error) {
                response.onError(error.getMessage());

            }
        });
	}

	/**
	 * This delete(int, Map, JsonResponse) overload POSTs to auction/fanships/<id>.json with the
	 * body; for example id 7 gives <apiHost>auction/fanships/7.json.
	 */
	public void delete(int id, Map<String, String> body,
			UtilVolley.JsonResponse responseHandler) {
		post(url_delete + id + ".json",body, responseHandler);
	}

	/**
	 * Builds the same URL as the overload above but calls the inherited delete with a String URL
	 * and no body.
	 */
	public void detele(int id, UtilVolley.JsonResponse jsonResponse) {
		delete(url_delete + id + ".json", null, jsonResponse);
	}

	public void create(Map<String, String> body,
			UtilVolley.JsonResponse responseHandler) {
		// The body must not be null, because toString is called on it for logging before the
		// request is sent.
		Log.d("collectBrand_params","collect"+body.toString());
		post(url_create, body, responseHandler);
	}
	public void fetchCollectiononly(Map<String,String> params, UtilVolley.JsonResponse response) {
		get(url_getCollection, params, response);
	}

	
}
