/*
 * Settles a trade through expressPay with the trade id, and the response body decides the outcome.
 * A body carrying an "error" key fails, any other body succeeds, and a network error fails with
 * Volley's message; each callback is skipped when the handler is null.
 */
package com.jalsano.app.mvpmodels;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalsano.app.models.TradeModel;
import com.jalsano.app.network.UtilVolley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryPay extends CommonPay {

    public static final int REQUEST_CODE = 0x1003;

    public DeliveryPay(Context context) {
        super(context);
        CommonPay.setRequestCode(REQUEST_CODE);
    }

    @Override
    public void pay(int tradeId, final IPayResult handler) {
        new TradeModel().expressPay(tradeId, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
                // Only the presence of "error" is checked; {"error":"x"} yields onFailed with the
                // fixed prefix followed by x.
                if (jsonObject.has("error")) {
                    try {
                        if (handler != null) {
                            handler.onFailed("接口数据错误" + jsonObject.getString("error"));
                        }
                    } catch (JSONException e) {
                        // Reached if reading "error" as a string throws; the prefix is then
                        // reported alone.
                        e.printStackTrace();
                        if (handler != null) {
                            handler.onFailed("接口数据错误");
                        }
                    }
                } else {
                    if (handler != null) {
                        handler.onSuccess();
                    }
                }

            }

            @Override
            public void onError(VolleyError volleyError) {
                if (handler != null) {
                    handler.onFailed(volleyError.getMessage());
                }
            }
        });
    }
}
