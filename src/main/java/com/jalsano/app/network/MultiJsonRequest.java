/*
 * Wraps an optional JSON callback as a MultiRequest. Each result is stored first, then forwarded
 * to the wrapped callback, and finally reported through onReady as SUCCESS or ERROR.
 */
package com.jalsano.app.network;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiJsonRequest extends MultiRequest implements UtilVolley.JsonResponse {

    private UtilVolley.JsonResponse mJsonResponse;
    private JSONObject responseJsonObject;
    private JSONArray responseJsonArray;

    public JSONObject getResponseJsonObject() {
        return responseJsonObject;
    }

    public JSONArray getResponseJsonArray() {
        return responseJsonArray;
    }

    public MultiJsonRequest(UtilVolley.JsonResponse mJsonResponse) {
        super();
        this.mJsonResponse = mJsonResponse;
    }

    @Override
    public void onSuccess(JSONObject object, JSONArray jsonArray) {
        // If the wrapped callback throws, the exception is printed and the request ends as ERROR,
        // yet the stored object and array keep the values just set.
        try {
            responseJsonObject = object;
            responseJsonArray = jsonArray;
            if (this.mJsonResponse != null) {
                this.mJsonResponse.onSuccess(object, jsonArray);
            }
            onReady(RequestState.SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            onReady(RequestState.ERROR);
        }
    }

    @Override
    public void onError(VolleyError volleyError) {
        if (this.mJsonResponse != null) {
            this.mJsonResponse.onError(volleyError);
        }
        onReady(RequestState.ERROR);
    }
}
