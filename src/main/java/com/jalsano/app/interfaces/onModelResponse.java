/*
 * Raw JSON result callback; onSuccess is allowed to throw JSONException, so implementers can parse
 * without catching and whoever calls it must handle the exception.
 */
package com.jalsano.app.interfaces;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface onModelResponse {
    void onSuccess(JSONObject object, JSONArray jsonArray) throws JSONException;

    void onFailure(String errorMessage);
}
