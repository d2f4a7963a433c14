/*
 * Manages the retail cart on the API host: it loads all cart entries, deletes one by id and
 * creates one from a product and an optional measure. Load and create parse the reply with Gson
 * and report any network failure with a fixed network-error message. Delete instead hands the
 * caller's raw JSON callback straight to the inherited delete call.
 */
package com.jalsano.app.datarequest;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.data.RetailCart;
import com.jalsano.app.data.RetailCartsWrapper;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.Model;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.MeasureTextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartRequest extends Model {

    /**
     * Requests page 1 with a page size of 99999, so one call returns the whole cart unless it
     * holds more entries than that.
     */
    private String url = AppConfig.getApiHost() + "retail/carts.json?page=1&per_page=99999";

    private String deleteUrl = AppConfig.getApiHost() + "retail/carts/";

    private String urlCreate = AppConfig.getApiHost() + "retail/carts.json";

    public void loadCartData(final IModelResponse<RetailCartsWrapper> modelResponse) {
        get(url, null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                RetailCartsWrapper model = gson.fromJson(response.toString(), RetailCartsWrapper.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError("网络错误");
            }
        });
    }

    public void deleteCartData(int cartID, final UtilVolley.JsonResponse jsonResponse) {
        // Builds the path from the id, e.g. cartID 42 gives retail/carts/42.json; success and
        // failure reach the caller unchanged.
        delete(deleteUrl + cartID + ".json", null, jsonResponse);
    }

    public void createCartData(String product_id, String measure, final IModelResponse<RetailCart> modelResponse) {

        Map<String, String> map = new HashMap<String, String>();
        // Form fields use the retail_cart[...] nested key style, and client is always sent as
        // android.
        map.put("retail_cart[client]", "android");
        map.put("retail_cart[product_id]", product_id);

        // Measure is sent only when MeasureTextUtil accepts it; otherwise the key is left out
        // entirely rather than sent empty.
        if (MeasureTextUtil.isValidText(measure)) {
            map.put("retail_cart[measure]", measure);
        }

        post(urlCreate, map, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                RetailCart model = gson.fromJson(response.toString(), RetailCart.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError("网络错误");
            }
        });
    }

}
