/*
 * Wraps session and user endpoints on the API host. login and delete post form data, getSession
 * and seeUser issue gets, and loadUserInfo parses the "user" object of a user response with Gson.
 * Every request goes through Model's post and get helpers.
 */
package com.jalsano.app.models;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.network.UtilVolley;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionModel extends Model {

    private String TAG = "Session";
    private String url_login = AppConfig.getApiHost() + "sessions.json";
    private String url_delete = AppConfig.getApiHost() + "sessions/";
    /**
     * Same URL as url_login: login posts to it, while getSession gets it.
     */
    private String url_session = AppConfig.getApiHost() + "sessions.json";
    private String url_user = AppConfig.getApiHost() + "users/";
    private String url_session_dmm = AppConfig.getMHost() + "android_session.json";
    private int id;

    public SessionModel() {
        super();
    }

    public void login(Map<String, String> loginData, UtilVolley.JsonResponse response) {
        post(url_login, loginData, response);
    }

    public static boolean isLogin() {
        return false;
    }

    public void delete(int sessionId, Map<String, String> params, UtilVolley.JsonResponse response) {
        // Deletion is sent as a POST to sessions/<id>.json; for example, id 7 gives
        // sessions/7.json.
        post(url_delete + sessionId + ".json", params, response);
    }

    public void getSession(UtilVolley.JsonResponse response) {
        get(url_session, null, response);
    }

    public void seeUser(int userId, UtilVolley.JsonResponse jsonResponse) {
        get(url_user + userId + ".json", null, jsonResponse);
    }

    public void loadUserInfo(final IModelResponse<User> resp) {
        // Requests users/0.json, and the user is read from the response's "user" key.
        seeUser(0, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
                Gson gson = new Gson();
                User user = null;
                try {
                    user = gson.fromJson(jsonObject.getString("user"), User.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // If "user" is missing or unreadable, the exception is printed and onSuccess still
                // runs, with a null user.
                resp.onSuccess(user, null);
            }

            @Override
            public void onError(VolleyError error) {
                resp.onError(error.getMessage());
            }
        });
    }
}
