/*
 * Fetches product data over HTTP through the app's Volley wrapper and converts it for callers. A
 * single product is read from products/<id>.json and is either handed over raw or, after a name
 * check, parsed with Gson. Lists come from products.json; when the response holds a "data" array,
 * that array is unwrapped before it reaches the caller. Some methods use Model's get or getVolley,
 * while others call BaseApplication.getVolley() directly.
 */
package com.jalsano.app.models;

import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.interfaces.onModelResponse;
import com.jalsano.app.mvpmodels.ProductSummary;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.network.VolleyParams;
import com.jalsano.app.utils.MeasureTextUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductModel extends Model {

    private String TAG = "Product";
    /**
     * Base path for both a single product (suffix /<id>.json) and a list (suffix .json).
     */
    private String productUrl = AppConfig.getTouchHost() + "products";
    /**
     * The query uses URL-encoded brackets: where[recommend]=featured and
     * where[unsold_count][gt]=0. It selects featured products whose unsold count is above zero.
     */
    private String recommendUrl = AppConfig.getTouchHost() + "products.json?where%5Brecommend%5D=featured&where%5Bunsold_count%5D%5Bgt%5D=0";

    public ProductModel() {
        super();
        mNeedDefaultParams = true;
    }

    /**
     * Passes the product response to the handler unchanged. A JSONException thrown by the handler
     * is only printed, and a network error reaches onFailure as the error's toString text.
     */
    public void fetchModel(long modelId, final onModelResponse responseHandler) {
        Log.i(TAG, "fetchModel product inside");

        BaseApplication.getVolley().get(productUrl + "/" + modelId + ".json", new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
                try {
                    responseHandler.onSuccess(jsonObject, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                responseHandler.onFailure(error.toString());
            }
        });
    }

    public void loadProductComplete(int modelId, final IModelResponse<com.jalsano.app.mvpmodels.ProductComplete> modelResponse) {
        BaseApplication.getVolley().get(productUrl + "/" + modelId + ".json", new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
                try {
                    // getString throws when "name" is absent, and that case reaches onError as
                    // "数据异常", as does a name that is not valid text.
                    String name = jsonObject.getString("name");
                    // Gson parsing happens only when the name passes isValidText. The target type
                    // is the mvpmodels ProductComplete, not the ORMLite class of the same name in
                    // this package.
                    if (MeasureTextUtil.isValidText(name)) {
                        Gson gson = new Gson();
                        com.jalsano.app.mvpmodels.ProductComplete product = gson.fromJson(jsonObject.toString(), com.jalsano.app.mvpmodels.ProductComplete.class);
                        // The parsed product goes in the first argument, with null in the second,
                        // which loadProductCollectionSummary uses for the list.
                        modelResponse.onSuccess(product, null);
                    } else {
                        modelResponse.onError("数据异常");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    modelResponse.onError("数据异常");
                }
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError(error.toString());
            }
        });
    }

    /**
     * 获取商品列表，有 "data" 字段时传出其中的数组
     */
    public void fetchCollection(final Map<String, String> params, final UtilVolley.JsonResponse responseHandler) {
        if (params != null)
            Log.d(TAG, "fetchArray params :" + params.toString());

        get(productUrl + ".json", params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
                try {
                    // Example: a response {"data":[a,b]} gives the handler the object plus [a,b].
                    // A response without "data" passes the object and array exactly as Volley
                    // delivered them.
                    if (jsonObject != null && jsonObject.has("data")) {
                        jsonArray = jsonObject.getJSONArray("data");
                        responseHandler.onSuccess(jsonObject, jsonArray);
                    } else {
                        responseHandler.onSuccess(jsonObject, jsonArray);
                    }
                } catch (JSONException e) {
                    // If "data" is not an array, or the handler throws a JSONException, the
                    // exception is printed and the caller gets no further callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                responseHandler.onError(error);
            }
        });
    }

    /**
     * Built on fetchCollection, so Gson reads the unwrapped "data" array when one is present. The
     * list goes in the second argument, with null in the first.
     */
    public void loadProductCollectionSummary(final Map<String, String> params, final IModelResponse<ProductSummary> response) {
        fetchCollection(params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
                Gson gson = new Gson();
                ArrayList<ProductSummary> products = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<ProductSummary>>() {}.getType());
                response.onSuccess(null, products);
            }

            @Override
            public void onError(VolleyError error) {
                response.onError(error.toString());
            }
        });
    }

    /**
     * Does the same "data" unwrapping as the Map overload, but the parameters travel as
     * VolleyParams through getVolley().get instead of the inherited get.
     */
    public void fetchCollection(final VolleyParams params, final UtilVolley.JsonResponse responseHandler) {
        if (params != null)
            Log.d(TAG, "fetchArray volleyparams :" + params.toString());

        getVolley().get(productUrl + ".json", params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {

                try {
                    if (jsonObject != null && jsonObject.has("data")) {
                        jsonArray = jsonObject.getJSONArray("data");
                        responseHandler.onSuccess(jsonObject, jsonArray);
                    } else {
                        responseHandler.onSuccess(jsonObject, jsonArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                responseHandler.onError(error);
            }
        });
    }

    /**
     * Requests featured products using the fixed query in recommendUrl, with no extra parameters.
     * The raw response goes straight to the caller, without the "data" unwrapping.
     */
    public void getRecommand(final UtilVolley.JsonResponse response) {
        get(recommendUrl, null, response);
    }
}
