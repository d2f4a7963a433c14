/*
 * Handles contact endpoints on the API host: listing, create-or-update, and delete by id.
 * loadContacts parses the contacts array of the listing into Contact objects for an
 * IModelResponse.
 */
package com.jalsano.app.models;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.mvpmodels.Contact;
import com.jalsano.app.network.UtilVolley;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactModel extends Model {
    private String TAG = "Contact";
    private String url = AppConfig.getApiHost() + "auction/contacts.json";
    /**
     * Also serves as the base for updates, which target the same per-contact path.
     */
    private String delete_url = AppConfig.getApiHost() + "auction/contacts/";

    public void fetchCollection(Map<String, String> params, final UtilVolley.JsonResponse responseHandler) {
        get(url, params, responseHandler);
    }

    public void addOrUpdateContact(Map<String, String> params, final UtilVolley.JsonResponse responseHandler) {
        // The presence of an id key decides the method. With id "12" the map is sent as a PUT to
        // the contacts base plus "12.json" (the id stays in the body), and without an id it is
        // POSTed as a new contact.
        if (params.keySet().contains("id")) {
            put(delete_url + params.get("id") + ".json", params, responseHandler);
        } else {
            post(url, params, responseHandler);
        }
    }

    public void deleteContact(int id, final UtilVolley.JsonResponse jsonResponse) {
        // For id 7 the request is a DELETE to the contacts base plus "7.json", with no parameters.
        delete(delete_url + id + ".json", null, jsonResponse);
    }

    /**
     * Replies without a contacts key produce no callback at all.
     */
    public void loadContacts(final IModelResponse<Contact> resp) {
        get(url, null, new UtilVolley.JsonResponse() {
            @Override
            public void onError(VolleyError volleyError) {
                resp.onError(volleyError.getMessage());
            }

            @Override
            public void onSuccess(JSONObject response,
                                  JSONArray responseArray) {
                Gson gson = new Gson();
                if (response.has("contacts")) {
                    try {
                        // getString returns the array's JSON text, which Gson then turns into
                        // Contact objects.
                        ArrayList<Contact> contacts = gson.fromJson(response.getString("contacts"),
                                new TypeToken<ArrayList<Contact>>() {
                                }.getType());
                        resp.onSuccess(null, contacts);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Only a JSONException reaches onError here; a Gson parse failure is
                        // thrown out of the callback.
                        resp.onError(e.getMessage());
                    }
                }
            }
        });
    }

    public interface IContactResponse {

        void onSuccess(ArrayList<Contact> contacts);

        void onError(String errorMsg);

    }
}
