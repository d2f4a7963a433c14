/*
 * Requests view_units.json for a product id on the EPM host. It either passes the JSON on
 * unchanged or parses the whole object into a SameProduct with Gson. The id is appended to a URL
 * that already ends in "product_id=", so it becomes the value of that query parameter.
 */
package com.jalsano.app.models;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.data.SameProduct;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.interfaces.onModelResponse;
import com.jalsano.app.network.UtilVolley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SameProductModel extends Model {

    private String TAG = "SameProduct";
    private String url = AppConfig.getEPMHost() + "/api/products/view_units.json?product_id=";

    public SameProductModel() {
        super();
    }

    public void fetchModel(int modelId, final onModelResponse responseHandler) {
        BaseApplication.getVolley().get(url + modelId, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
                try {
                    // A JSONException from the handler is printed and not rethrown.
                    responseHandler.onSuccess(jsonObject, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    public void loadSameProductData(int sameProductId, final IModelResponse<SameProduct> modelResponse) {
        BaseApplication.getVolley().get(url + sameProductId, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
                Gson gson = new Gson();
                // Only the top-level object is mapped; the array argument is ignored.
                SameProduct sameProducts = gson.fromJson(jsonObject.toString(), SameProduct.class);
                modelResponse.onSuccess(sameProducts, null);
            }

            @Override
            public void onError(VolleyError error) {
                // Every network failure is reported with the same fixed message "网络错误", so the
                // VolleyError details are not passed on.
                modelResponse.onError("网络错误");
            }
        });
    }
}
