/*
 * Reads and adds vouchers through the auction vouchers endpoint. fetchCollection and the raw
 * addVoucher pass a JsonResponse straight to the inherited get and put. The IModelResponse
 * overloads wrap those calls, parse the "voucher" or "vouchers" key with Gson, and deliver a
 * single Voucher as the first onSuccess argument or a list as the second.
 */
package com.jalsano.app.models;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.mvpmodels.Voucher;
import com.jalsano.app.network.UtilVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherModel extends Model {
    private String TAG = "Voucher";
    private String url = AppConfig.getApiHost() + "auction/vouchers";
    /**
     * Fixed path with id 1; addVoucher always sends its PUT here, whatever the params hold.
     */
    private String addUrl = AppConfig.getApiHost() + "auction/vouchers/1.json";

    public void fetchCollection(Map<String, String> params, UtilVolley.JsonResponse responseHandler) {
        get(url + ".json", params, responseHandler);
    }

    public void addVoucher(Map<String, String> params, UtilVolley.JsonResponse responseHandler) {
        put(addUrl, params, responseHandler);
    }

    /**
     * Any exception while reading or parsing "voucher" is reported through onError with
     * e.toString(), which includes the exception class as well as the message.
     */
    public void addVoucher(Map<String, String> params, final IModelResponse<Voucher> resp) {
        addVoucher(params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                Voucher voucher = null;
                try {
                    voucher = gson.fromJson(response.getString("voucher"), Voucher.class);
                    resp.onSuccess(voucher, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    resp.onError(e.toString());
                }
            }

            @Override
            public void onError(VolleyError error) {
                resp.onError(error.getMessage());
            }
        });
    }

    /**
     * Asks for page 1 with per_page set to 9999 so the whole list comes back in one response;
     * vouchers beyond 9999 would not be returned.
     */
    public void getVouchers(final IModelResponse<Voucher> resp) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("per_page", "9999");
        fetchCollection(params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
                Gson gson = new Gson();
                ArrayList<Voucher> vouchers = null;
                try {
                    // A missing "vouchers" key is only logged, and onSuccess still runs with a
                    // null list, so callers must handle null.
                    vouchers = gson.fromJson(jsonObject.getString("vouchers"), new TypeToken<ArrayList<Voucher>>() {
                    }.getType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resp.onSuccess(null, vouchers);
            }

            @Override
            public void onError(VolleyError error) {
                resp.onError(error.getMessage());
            }
        });
    }
}
