/*
 * Queries the product list on the touch host in two ways: a short newest-first list built from
 * caller parameters, and summaries for given ids. The public key and value constants let callers
 * fill a VolleyParams with the same keys before calling.
 */
package com.jalsano.app.datarequest;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.data.ProductSimple;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.Model;
import com.jalsano.app.mvpmodels.ProductSummary;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.network.VolleyParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListRequest extends Model {

    private String url = AppConfig.getTouchHost() + "products.json?";

    public static final String KEY_order_published_at = "order[published_at]";
    public static final String VALUE_DESC = "desc";

    public static final String KEY_page = "page";
    public static final String KEY_per_page = "per_page";

    /**
     * This key and its value are public for callers to add to VolleyParams; this class never adds
     * them itself.
     */
    public static final String KEY_where_unsold_count_gt = "where[unsold_count][gt]";
    public static final String VALUE_unsold_count_gt = "0";

    public static final String KEY_keyword = "keyword";

    public void loadProductSimpleList(VolleyParams map, final IModelResponse<ProductSimple> modelResponse) {
        // These three entries are added to the caller's VolleyParams, so the list is ordered by
        // published_at descending and limited to page 1 with 3 items, whatever else the caller
        // added.
        map.add(KEY_order_published_at, VALUE_DESC);
        map.add(KEY_page, "1");
        map.add(KEY_per_page, "3");

        get(url, map, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                ProductSimple model = gson.fromJson(response.toString(), ProductSimple.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError("网络错误");
            }
        });
    }

    /**
     * Uses a plain HashMap with response=summary and the given ids instead of VolleyParams, and
     * parses the callback's array argument into a list delivered with a null model.
     */
    public void loadProductSummaryList(String id, final IModelResponse<ProductSummary> modelResponse) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("response", "summary");
        map.put("ids", id);
        get(url, map, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                ArrayList<ProductSummary> list = gson.fromJson(responseArray.toString(),
                        new TypeToken<ArrayList<ProductSummary>>(){}.getType());
                modelResponse.onSuccess(null, list);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError("网络错误");
            }
        });
    }
}
