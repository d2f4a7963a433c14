/*
 * Fetches brand data from AppConfig.getTouchHost and converts it with Gson. loadBrandData asks for
 * a summary of the given ids and maps the top-level array to BrandPageComplete.
 * loadBrandSummaryData adds summary and ordering parameters and goes through fetchCollection.
 * fetchCollection decides whether the array comes from the top-level response array or from the
 * object's "data" field, then hands it on to the Gson step.
 */
package com.jalsano.app.models;

import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.mvpmodels.BrandPageComplete;
import com.jalsano.app.network.UtilVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandModel extends Model {

	private String TAG = "brands";

	private String url = AppConfig.getTouchHost() + "brands";
	private String urlNew = AppConfig.getTouchHost() + "brands.json";

	/**
	 * The ids are sent as one query value, exactly as given.
	 */
	public void loadBrandData(String ids,final IModelResponse<BrandPageComplete> response) {
		Map<String, String> params = new HashMap<>();
		params.put("response", "summary");
		params.put("ids", ids);
		get(urlNew, params, new UtilVolley.JsonResponse() {

			@Override
			public void onSuccess(JSONObject object, JSONArray jsonArray) {
				Gson gson = new Gson();
				java.lang.reflect.Type listType = new TypeToken<ArrayList<BrandPageComplete>>(){}.getType();
				// Maps the top-level jsonArray argument, not a field of the object.
				ArrayList<BrandPageComplete> brandPages = gson.fromJson(jsonArray.toString(), listType);
				response.onSuccess(null, brandPages);
			}

			@Override
			public void onError(VolleyError volleyError) {
				response.onError(volleyError.getMessage());
			}
		});
	}

	public void fetchModel(long id, UtilVolley.JsonResponse responseHandler) {
		Log.i(TAG, "fetchModel brand inside");
		get(url+"/"+id+".json",null, responseHandler);
	}
	/**
	 * params must not be null, because its toString is both logged here and searched later in
	 * onSuccess.
	 */
	public void fetchCollection(final Map<String, String> params, final UtilVolley.JsonResponse responseHandler) {
			Log.d(TAG, "fetchArray params :"+params.toString());
			get(url+".json", params, new UtilVolley.JsonResponse() {
				@Override
				public void onSuccess(JSONObject response, JSONArray responseArray) {
					// Summary mode is detected by looking for "summary" anywhere in the map's
					// string form, key or value; for example {response=summary} passes the raw
					// array through. Otherwise only a response with a "data" key is forwarded, and
					// a response without it produces no callback at all.
					if (params.toString().indexOf("summary") != -1) {
						responseHandler.onSuccess(response, responseArray);
					} else {
						if (response.has("data")) {
							try {
								responseHandler.onSuccess(response, response.getJSONArray("data"));
							} catch (JSONException e) {
								e.printStackTrace();
								// The JSONException is wrapped in a VolleyError so the handler
								// gets it through its single error path.
								responseHandler.onError(new VolleyError(e.getMessage()));
							}
						}
					}
				}

				@Override
				public void onError(VolleyError error) {
					responseHandler.onError(error);
				}
			});
	}

	/**
	 * Writes response=summary and two order keys into the caller's map, so the map must be mutable
	 * and still holds these entries afterwards. Because "summary" is then in the map,
	 * fetchCollection passes the top-level array straight through to the Gson mapping below.
	 */
	public void loadBrandSummaryData(Map<String, String> params,final IModelResponse<BrandSummary> response) {
		params.put("response", "summary");
		params.put("order[updated_at]", "desc");
		params.put("order[initial]", "asc");
		fetchCollection(params, new UtilVolley.JsonResponse() {
			@Override
			public void onSuccess(JSONObject object, JSONArray jsonArray) {
				Gson gson = new Gson();
				java.lang.reflect.Type listType = new TypeToken<ArrayList<BrandSummary>>(){}.getType();
				ArrayList<BrandSummary> brandSummaries = gson.fromJson(jsonArray.toString(), listType);
				response.onSuccess(null, brandSummaries);
			}

			@Override
			public void onError(VolleyError volleyError) {
				response.onError(volleyError.getMessage());
			}
		});
	}
}
