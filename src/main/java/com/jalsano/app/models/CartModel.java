/*
 * Wraps the retail cart endpoints. add posts a product (plus an optional measure), delete removes
 * an entry by id, and loadCart returns the raw listing. loadCartList first fetches the listing and
 * keeps only entries that have a product id. It then calls loadCartProducts, which asks
 * ProductModel for summaries of all those ids in one comma-separated request. Each summary is
 * attached to its entry, entries with no matching summary are dropped, and the surviving list goes
 * to the caller's IModelResponse.
 */
package com.jalsano.app.models;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.mvpmodels.ProductSummary;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureTextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart requests against the API host; each loadCartList answer fills a new mCarts.
 */
public class CartModel extends Model {
    private final String TAG = "CartModel";
    /**
     * Listing (GET) and creation (POST) share the same path.
     */
    private final String fetchCartUrl = AppConfig.getApiHost() + "retail/carts.json";
    private final String createUrl = AppConfig.getApiHost() + "retail/carts.json";
    private final String deleteUrl = AppConfig.getApiHost() + "retail/carts/";
    private ProductModel mProductModel;
    /**
     * Each loadCartList answer replaces this list, and the same list object is then trimmed in
     * place by loadCartProducts.
     */
    private ArrayList<CartItem> mCarts = new ArrayList<CartItem>();

    public CartModel() {
        mProductModel = new ProductModel();
    }

    public interface IOnCartResponse {

        void onSuccess(ArrayList<CartItem> cartItems);

        void onError(String errorMsg);

    }


    /**
     * The product id is sent as text, and the measure is added only when MeasureTextUtil accepts
     * it. Every request is tagged with client "android".
     */
    public void add(int productId, String measure, final UtilVolley.JsonResponse response) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("retail_cart[product_id]", "" + productId);

        if(MeasureTextUtil.isValidText(measure)) {
            params.put("retail_cart[measure]", measure);
        }

        params.put("retail_cart[client]", "android");
        post(createUrl, params, response);
    }

    public void delete(int id, final UtilVolley.JsonResponse response) {
        // For id 42 the URL is the API host followed by "/retail/carts/42.json", and the request
        // has no body parameters.
        StringBuilder urlSb = new StringBuilder(AppConfig.getApiHost());
        urlSb.append("/retail/carts/");
        urlSb.append(id);
        urlSb.append(".json");

        delete(urlSb.toString(), null, response);
    }

    public void loadCartList(final IModelResponse<CartItem> cartItemIModelResponse) {

        Map<String, String> params = new HashMap<String, String>();

        // Page 1 with 99999 per page asks for the whole cart in a single response.
        params.put("page", "1");
        params.put("per_page", "99999");

        get(fetchCartUrl,
                params,
                new UtilVolley.JsonResponse() {

                    @Override
                    public void onSuccess(JSONObject jsonObject,
                                          JSONArray jsonArray) {
                        Gson gson = new Gson();
                        String jsonArrStr = null;
                        try {
                            // A reply without a retail_carts array goes to onError, and no list is
                            // built.
                            jsonArrStr = jsonObject.getJSONArray("retail_carts").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            cartItemIModelResponse.onError(e.getMessage());
                            return;
                        }
                        // Gson fills CartItem fields directly rather than through setProduct_id,
                        // so an entry with no product id keeps 0. That is why the loop below
                        // filters those entries out.
                        ArrayList<CartItem> carts = gson.fromJson(jsonArrStr, new TypeToken<ArrayList<CartItem>>() {
                        }.getType());
                        mCarts = new ArrayList<CartItem>();
                        for (CartItem item : carts) {
                            if (item.getProduct_id() > 0) {
                                mCarts.add(item);
                            }
                        }

                        // The filtered list itself is passed on and later shrunk in place, so
                        // mCarts ends up holding only entries that matched a product.
                        loadCartProducts(mCarts, cartItemIModelResponse);
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        cartItemIModelResponse.onError(volleyError.getMessage());
                    }

                }
        );
    }


    /**
     * Sends the same request as loadCartList but hands the unparsed reply to the caller.
     */
    public void loadCart(final UtilVolley.JsonResponse response) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "1");
        params.put("per_page", "99999");
        get(fetchCartUrl, params, response);
    }

    /**
     * Joins product ids with commas, so entries with ids 3 and 7 give "3,7". A null or empty list
     * logs an error and returns an empty string.
     */
    public String getProductIdsFrom(ArrayList<CartItem> cartItem) {
        StringBuilder sb = new StringBuilder();
        String idsStr = "";

        if (cartItem == null || cartItem.size() == 0) {
            Log.e(TAG, "cartItemSamples is null");
        } else {
            for (CartItem c : cartItem) {
                sb.append(c.getProduct_id());
                sb.append(",");
            }
            // Drops the trailing comma left by the loop.
            idsStr = sb.deleteCharAt(sb.length() - 1).toString();
        }

        return idsStr;
    }


    public void loadCartProducts(final ArrayList<CartItem> cartItems, final IModelResponse<CartItem> response) {
        Map<String, String> params = new HashMap<String, String>();
        // The ids are only those of the given list, so the summary request covers only the entries
        // that are still being tracked.
        params.put("ids", getProductIdsFrom(cartItems));
        params.put("response", "summary");

        mProductModel.fetchCollection(params, new UtilVolley.JsonResponse() {

            @Override
            public void onError(VolleyError volleyError) {
                response.onError(volleyError.getMessage());
            }

            @Override
            public void onSuccess(JSONObject responseJson,
                                  JSONArray responseArray) {

                try {
                    Gson gson = new Gson();
                    // A null or malformed array throws here and is caught below, so it ends in
                    // onError.
                    ArrayList<ProductSummary> productList = gson.fromJson(responseArray.toString(),
                            new TypeToken<ArrayList<ProductSummary>>() {
                            }.getType());

                    for (int i = 0; i < cartItems.size(); i++) {

                        CartItem item = cartItems.get(i);
                        boolean found = false;
                        // The loop does not break, so if a product id appears twice in the reply,
                        // the later summary is the one that stays attached.
                        for (ProductSummary p : productList) {
                            if (item.getProduct_id() == p.getId()) {
                                item.setProduct(p);
                                found = true;
                            }
                        }
                        if (!found) {
                            // CartItem does not override equals, so remove(Object) takes out this
                            // exact entry.
                            cartItems.remove(item);
                            // stay on this index, the next item moved into it
                            i--;
                        }
                    }
                    // The object slot is null, and the trimmed list carries the result.
                    response.onSuccess(null, cartItems);
                } catch (Exception e) {
                    e.printStackTrace();
                    response.onError(e.getMessage());
                }
            }

        });
    }
}
