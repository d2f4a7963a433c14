/*
 * Wraps the favorites endpoints of the API host: fetching all favorites, checking one product,
 * adding and deleting. The load methods parse replies with Gson and report through IModelResponse,
 * while the rest hand the raw JsonResponse back to the caller. All calls go through Model's static
 * request methods, so Model.init must have run first.
 */
package com.jalsano.app.models;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.data.FavoritesWrapper;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.mvpmodels.Favorites;
import com.jalsano.app.network.UtilVolley.JsonResponse;
import com.jalsano.app.utils.Log;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCollectModel extends Model {

    private String TAG = ProductCollectModel.class.getSimpleName();

    /**
     * Asks for page 1 with 9999 entries per page, so the whole list comes in one reply.
     */
    private String url_getCollection = AppConfig.getApiHost() + "auction/favorites.json?page=1&per_page=9999";

    private String url_delete = AppConfig.getApiHost() + "auction/favorites/";

    private String url_add = AppConfig.getApiHost() + "auction/favorites.json";

    /**
     * The product id is appended as the filter value, so id 42 gives a URL ending in
     * where[product_id]=42.
     */
    private String url_check = AppConfig.getApiHost() + "auction/favorites.json?where[product_id]=";

    public ProductCollectModel(){

    }

    public void fetchCollection(Map<String, String> params, JsonResponse response){

        get(url_getCollection, params, response);
    }

    public void loadFavoritesSimpleData(Map<String, String> params, final IModelResponse<Favorites> responseModelResponse){

        fetchCollection(params, new JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {

                // A reply carrying an error key is reported as an error before any parsing, and so
                // is a reply without a favorites array.
                if(response.has("error")) {
                    responseModelResponse.onError("返回的是ERROR数据");
                    return;
                }

                JSONArray array = null;

                try {
                    array = response.getJSONArray("favorites");
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseModelResponse.onError("数据异常");
                    return;
                }

                Gson gson = new Gson();
                ArrayList<Favorites> favorites = gson.fromJson(array.toString(),
                        new TypeToken<ArrayList<Favorites>>() {
                        }.getType());


                // The list goes in the second argument with null as the first, the reverse of
                // loadCollectData.
                responseModelResponse.onSuccess(null, favorites);
            }

            @Override
            public void onError(VolleyError error) {
                responseModelResponse.onError(error.getMessage());
            }
        });
    }

    public void delete(int id, final IModelResponse responseModelResponse){
        // Resolves to the JsonResponse overload, which sends no extra parameters; the reply body
        // is ignored and success is reported with two nulls.
        delete(id, new JsonResponse() {

            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                responseModelResponse.onSuccess(null, null);
            }

            @Override
            public void onError(VolleyError error) {
                responseModelResponse.onError(error.getMessage());
            }
        });
    }

    public void delete(int id, JsonResponse response){

        // The URL is the delete base plus the id plus ".json", so id 7 ends in favorites/7.json.
        delete(url_delete + id + ".json", null, response);
    }

    public void delete(int id, Map<String, String> params, JsonResponse response){

        delete(url_delete + id + ".json", params, response);
    }

    public void add(Map<String, String> params, JsonResponse response){
        post(url_add, params, response);
    }

    public void check(int id, JsonResponse response){

        Log.d(TAG, "check ing .. id" + id);

        get(url_check + id, null, response);
    }

    public void loadCollectData(int productId, final IModelResponse<FavoritesWrapper> modelResponse){

        check(productId, new JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                if(response.has("error")) {
                    modelResponse.onError("数据异常");
                    return;
                }

                Gson gson = new Gson();
                // The whole reply, not a nested field, is mapped onto FavoritesWrapper.
                FavoritesWrapper model = gson.fromJson(response.toString(), FavoritesWrapper.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error) {
                // The VolleyError message is dropped here for a fixed text, unlike in
                // loadFavoritesSimpleData.
                modelResponse.onError("网络异常");
            }
        });
    }
}
