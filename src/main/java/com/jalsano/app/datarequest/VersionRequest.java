/*
 * Fetches the version config from AppConfig's version URL and parses the whole body into
 * VersionConfig. Callers then use getAndroidVersion to pick one entry out of that parsed config.
 */
package com.jalsano.app.datarequest;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.data.Version;
import com.jalsano.app.data.VersionConfig;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.Model;
import com.jalsano.app.network.UtilVolley;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionRequest extends Model{

    public void loadVersionData(final IModelResponse<VersionConfig> modelResponse) {
        get(AppConfig.getVersionUrl(), null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                VersionConfig model = gson.fromJson(response.toString(), VersionConfig.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError("网络错误");
            }
        });

    }

    /**
     * Scans the configs in order and returns the first whose id equals "2". It returns null when
     * the model is null or when no entry matches.
     */
    public Version getAndroidVersion(VersionConfig model){
        if(model != null){
            // config entry with id "2" is the Android one
            for (Version item: model.getConfigs()){
               if(item.getId().equals("2")){
                   return  item;
               }
            }
        }
       return null;
    }
}
