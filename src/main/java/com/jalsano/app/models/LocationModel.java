/*
 * Fetches the auction location list with a GET request and passes it, parsed into Location
 * objects, to the caller's IModelResponse.
 */
package com.jalsano.app.models;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.mvpmodels.Location;
import com.jalsano.app.network.UtilVolley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationModel extends Model {
    private String TAG = LocationModel.class.getSimpleName();
    /**
     * Built once per instance, from the API host as it is when the object is constructed.
     */
    private String url = AppConfig.getApiHost() + "auction/locations.json";

    public void loadLocationsData(final IModelResponse<Location> response)
    {
        get(url, null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
                try
                {
                    Gson gson = new Gson();
                    // Reads the "locations" value as text and parses it with Gson; the TypeToken
                    // carries the ArrayList<Location> element type that a plain class literal
                    // would lose.
                    ArrayList<Location> locations = gson.fromJson(jsonObject.getString("locations"), new TypeToken<ArrayList<Location>>() {
                    }.getType());

                    response.onSuccess(null, locations);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    // A missing key or malformed JSON ends here, with the exception message as the
                    // error text.
                    response.onError(ex.getMessage());
                }
            }

            @Override
            public void onError(VolleyError error) {
                response.onError(error.toString());
            }
        });
    }
}
