/*
 * Requests activity data from AppConfig.getTouchHost. fetchModel GETs activities.json with no
 * parameters, while the other two GET operations/themes.json with the caller's parameters; every
 * result goes back through the given JsonResponse.
 */
package com.jalsano.app.models;

import android.util.Log;

import com.jalsano.app.base.AppConfig;
import com.jalsano.app.network.UtilVolley;

import java.util.Map;

public class ActivitiesModel extends Model {

	private String TAG = "activities";
	private String url = AppConfig.getTouchHost() + "activities";
	private String listUrl = AppConfig.getTouchHost() + "operations/themes";

	public void fetchModel(UtilVolley.JsonResponse responseHandler) {
		Log.i(TAG, "fetchModel brand inside");
		get(url+".json", null, responseHandler);
	}
	public void fetchModelFromRemote(Map<String, String> params,UtilVolley.JsonResponse responseHandler){
		get(listUrl+".json", params, responseHandler);
	}

	/**
	 * Sends exactly the same request as fetchModelFromRemote.
	 */
	public void fetchCollectionFromRemote(Map<String, String> params,
			UtilVolley.JsonResponse responseHandler) {
		get(listUrl+".json", params, responseHandler);
	}
}
