/*
 * Starts a wallet checkout for a trade: the trade model's checkOut request is sent the trade id
 * and the wallet name from getPayParams, and on success the returned "url" is passed to an
 * activity launched for result. Failures from the request, a missing "url" or a context that is
 * not an Activity all reach the handler's onFailed.
 */
package com.jalsano.app.mvpmodels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.jalsano.app.models.TradeModel;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlipayPay extends CommonPay {

    public static final int REQUEST_CODE = 0x1002;
    public static final String ALIPAY_WALLET = "alipay_wallet";
    private final String TAG = "AlipayPay";

    public AlipayPay(Context context) {
        // Constructing also overwrites the shared CommonPay request code, so getRequestCode
        // reports 0x1002 until another payer is constructed.
        super(context);
        CommonPay.setRequestCode(REQUEST_CODE);
    }

    /**
     * Subclasses override this to send a different wallet name to checkOut while reusing pay
     * unchanged.
     */
    public String getPayParams() {
        return ALIPAY_WALLET;
    }

    @Override
    public void pay(int tradeId, final IPayResult handler) {
        new TradeModel().checkOut(tradeId, getPayParams(), new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
                Log.d(TAG, "jsonObject" + jsonObject);
                // A missing "url" key throws JSONException and a non-Activity context throws
                // ClassCastException; both are caught below and turned into onFailed.
                try {
                    String url = jsonObject.getString("url");
                    Intent intent = new Intent();
                    // Limits intent resolution to this app's own package, so the action must be
                    // handled by a component inside the app.
                    intent.setPackage(mContext.getPackageName());
                    intent.setAction("com.alipay.mobilepay.android");
                    intent.putExtra("order_info", url);
                    ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE);
                    // Success here means the activity was launched, not that payment finished; its
                    // outcome returns through the calling activity's onActivityResult under
                    // REQUEST_CODE.
                    handler.onSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.onFailed(e.getMessage());
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                handler.onFailed(volleyError.getMessage());
            }
        });
    }
}
