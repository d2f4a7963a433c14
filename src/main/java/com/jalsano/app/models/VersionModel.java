/*
 * Asks the message host for versions of this app on android whose number is greater than a given
 * one, sorted by number in descending order, and hands them back as a list of Version.
 */
package com.jalsano.app.models;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.mvpmodels.Version;
import com.jalsano.app.network.UtilVolley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionModel extends  Model {

    /**
     * Field initializers run before the constructor body, so url and APP are already set when the
     * constructor appends the query.
     */
    private String url = AppConfig.getMessageHost();
    private String APP = AppConfig.getAppId();
    public VersionModel(String number){
        // The where filter is JSON inside the query string. The app id is inserted without quotes,
        // and the space in the sort clause is pre-encoded as %20.
        url = url+"/versions.json?where={\"number\":{\">\":\""+number+"\"},\"app\":"+APP+",\"os_type\":\"android\",\"sort\":\"number%20desc\"}";
    }

    /**
     * Any exception from a missing "versions" key or from Gson parsing reports onError. Network
     * errors pass error.toString() rather than getMessage().
     */
    public void fetchList(final IModelResponse<Version> modelResponse){
        get(url,null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                try {
                    String versionsJson = response.getString("versions");
                    Gson gson = new Gson();
                    ArrayList<Version> models = gson.fromJson(versionsJson,new TypeToken<ArrayList<Version>>(){}.getType());
                    modelResponse.onSuccess(null,models);
                }catch (Exception e){
                    e.printStackTrace();
                    modelResponse.onError(e.getMessage());
                }
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError(error.toString());
            }
        });
    }
}
