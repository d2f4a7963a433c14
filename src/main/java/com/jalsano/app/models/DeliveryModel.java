/*
 * Fetches the delivery query for a trade id and parses its steps array into DeliveryItem objects
 * for an IModelResponse. A reply without steps goes to onError as raw JSON text.
 */
package com.jalsano.app.models;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.network.UtilVolley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryModel extends Model {

	String TAG = "Delivery";
	
	/**
	 * fetch appends the id and the query path, so id 9 gives the trades base plus
	 * "9/delivery_query.json".
	 */
	String url = AppConfig.getApiHost() + "auction/trades/";
	
	public void fetch(long id, final UtilVolley.JsonResponse responseHandler) {
		get(url + id + "/delivery_query.json", null, responseHandler);
	}
	
	public void load(long id, final IModelResponse<DeliveryItem> resp) {
		
		fetch(id, new UtilVolley.JsonResponse() {

			@Override
			public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
				Gson gson = new Gson();
				// Without a steps key, the raw object (or array, when the reply is one) goes to
				// onError.
				if (jsonObject != null && jsonObject.has("steps")) {
					ArrayList<DeliveryItem> steps = null;
					try {
						// If getString fails, steps stays null, and onSuccess below is still
						// called with a null list.
						steps = gson.fromJson(jsonObject.getString("steps"),
								new TypeToken<ArrayList<DeliveryItem>>() {
								}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					resp.onSuccess(null, steps);
				} else {
					// If both the object and the array were null, this line would throw instead of
					// reporting.
					resp.onError(jsonObject != null ? jsonObject.toString() : jsonArray.toString());
				}
				
			}

			@Override
			public void onError(VolleyError volleyError) {
				resp.onError(volleyError.getMessage());
			}

		});

	}
}
