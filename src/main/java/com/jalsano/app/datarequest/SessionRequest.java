/*
 * Loads the current session from the API host's sessions.json, parses the whole reply into
 * IhaveuSession with Gson and passes it as the single model; a network error gives a fixed
 * message.
 */
package com.jalsano.app.datarequest;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.Model;
import com.jalsano.app.mvpmodels.IhaveuSession;
import com.jalsano.app.network.UtilVolley;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionRequest extends Model {

    private String url = AppConfig.getApiHost() + "sessions.json";

    public void loadSessionData(final IModelResponse<IhaveuSession> modelResponse) {
        get(url, null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                // The whole response object is parsed, and the list argument of onSuccess is left
                // null.
                IhaveuSession model = gson.fromJson(response.toString(), IhaveuSession.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError("网络错误");
            }
        });
    }
}
