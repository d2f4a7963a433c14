/*
 * Loads the home data from one fixed API file path, parses the whole reply into HomeCommon with
 * Gson and passes it to the caller; any network error becomes a fixed message.
 */
package com.jalsano.app.datarequest;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.data.HomeCommon;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.Model;
import com.jalsano.app.network.UtilVolley;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeRequest extends Model {

    /**
     * The numbered file is fixed in the path, so loading a different file means changing this
     * string.
     */
    private String url = AppConfig.getApiHost() + "data/common/files/165/get";

    public void loadHomeData(final IModelResponse<HomeCommon> modelResponse) {
        get(url, null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                HomeCommon model = gson.fromJson(response.toString(), HomeCommon.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError("网络错误");
            }
        });
    }
}
