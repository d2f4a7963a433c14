/*
 * Wraps the API calls for the user's delivery contacts: list, area options, create, update, delete
 * and choosing the default contact. Each call goes through the inherited get, post, put or delete
 * with a form map of contact[...] fields. It parses the reply with Gson and reports network
 * failure as a fixed message through IModelResponse. Setting the default also writes the returned
 * default contact into the user cached by UserManager, so that cached user is state shared with
 * the rest of the app.
 */
package com.jalsano.app.datarequest;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.data.ContactArea;
import com.jalsano.app.data.ContactsWrapper;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.Model;
import com.jalsano.app.models.User;
import com.jalsano.app.mvpmodels.Contact;
import com.jalsano.app.network.UtilVolley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactRequest extends Model {

    /**
     * One endpoint serves two calls: GET here lists contacts, and POST in addContact creates one.
     */
    private String url = AppConfig.getApiHost() + "auction/contacts.json";

    /**
     * 获取联系人列表
     *
     * @param modelResponse 返回结果回调
     */
    public void loadContactsData(final IModelResponse<ContactsWrapper> modelResponse) {
        get(url, null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                // The whole response object is parsed as the wrapper and passed as the single
                // model, with no list argument.
                ContactsWrapper model = new Gson().fromJson(response.toString(), ContactsWrapper.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError("网络错误");
            }
        });
    }

    private String urlArea = AppConfig.getApiHost() + "resource/pureasbase/buy/options.json";

    /**
     * 获取地区选择列表
     */
    public void loadContactArea(final IModelResponse<ContactArea> modelResponse) {
        get(urlArea, null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                String responseStr = response.toString();
                // Only this reply gets a re-decoding step; the other calls here parse the response
                // text directly.
                try {
                    // reinterpret the ISO-8859-1 bytes as UTF-8 text
                    responseStr = new String(responseStr.getBytes("ISO-8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support both charsets, so this branch exists only
                    // for the checked exception; if it ran, the undecoded text would still be
                    // parsed.
                    e.printStackTrace();
                }
                ContactArea model = new Gson().fromJson(responseStr, ContactArea.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError("网络错误");
            }
        });
    }

    public void addContact(String name, String mobile, String postcode,
                           String province, String city, String town, String address,
                           final IModelResponse<Contact> modelResponse) {
        // Sends the seven arguments as given, under contact[...] keys.
        Map<String, String> map = new HashMap<String, String>();
        map.put("contact[name]", name);
        map.put("contact[mobile]", mobile);
        map.put("contact[postcode]", postcode);
        map.put("contact[province]", province);
        map.put("contact[city]", city);
        map.put("contact[town]", town);
        map.put("contact[address]", address);
        // Country is fixed to China for every new contact; no parameter can change it.
        map.put("contact[country]", "中国");

        post(url, map, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Contact model = new Gson().fromJson(response.toString(), Contact.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError("网络错误");
            }
        });
    }

    private String urlDelete = AppConfig.getApiHost() + "auction/contacts";
    public void deleteContact(int id, final UtilVolley.JsonResponse jsonResponse) {
        // Builds the path from the id, e.g. id 7 gives auction/contacts/7.json; the caller's
        // callback receives the raw reply.
        delete(urlDelete + "/" + id + ".json", null, jsonResponse);
    }

    /**
     * The path always uses 0, and the form sends no user id, only the contact id.
     */
    private String urlSetDefault = AppConfig.getApiHost() + "users/0.json";

    public void putDefaultContact(int id, final IModelResponse<User> modelResponse) {
        Map<String, String> map = new HashMap<String, String>();
        // The int id becomes text by concatenation with an empty string, e.g. 15 becomes "15".
        map.put("auction_user[default_contact_id]", "" + id);

        put(urlSetDefault, map, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                try {
                    // The user is nested under a user key; if it is missing, the JSONException
                    // leads to a data-error message instead of a success callback.
                    JSONObject userObj = response.getJSONObject("user");
                    User model = new Gson().fromJson(userObj.toString(), User.class);

                    // The cached user is updated only when the reply includes a default contact,
                    // so a reply without one leaves the previous cached default in place.
                    if (null != model.getAuction_user().getDefault_contact()) {
                        UserManager.getInstance(BaseApplication.getContext())
                                .getUser()
                                .getAuction_user()
                                .setDefault_contact(model.getAuction_user().getDefault_contact());
                    }

                    // The callback runs after the cache update, so code reacting to it already
                    // sees the new default in UserManager.
                    modelResponse.onSuccess(model, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    modelResponse.onError("数据异常");
                }
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError("网络错误");
            }
        });

    }

    /**
     * Same base path as urlDelete but ending in a slash, so the id is appended directly.
     */
    private String urlUpdate = AppConfig.getApiHost() + "auction/contacts/";

    public void putUpdateContact(int id, String name, String mobile, String postcode,
                                 String province, String city, String town, String address,
                                 final IModelResponse<Contact> modelResponse) {


        Map<String, String> map = new HashMap<String, String>();
        // The id goes both into the form body and into the request path.
        map.put("id", "" + id);
        map.put("contact[name]", name);
        map.put("contact[mobile]", mobile);
        map.put("contact[postcode]", postcode);
        map.put("contact[province]", province);
        map.put("contact[city]", city);
        map.put("contact[town]", town);
        map.put("contact[address]", address);
        map.put("contact[country]", "中国");

        put(urlUpdate + id + ".json", map, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Contact model = new Gson().fromJson(response.toString(), Contact.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError("网络错误");
            }
        });
    }
}
