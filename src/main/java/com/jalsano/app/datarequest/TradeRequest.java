/*
 * Wraps the trade endpoints of the API host: listing trades by status, reading delivery fee data,
 * creating a trade, requesting express delivery, checkout, payment status queries, cancelling,
 * confirming receipt and fetching one trade. Each method sends its request through the inherited
 * get, post or put helpers. In the callback, the JSON is parsed with Gson and the result goes to
 * the caller's IModelResponse as a single model or as a list, with the other argument null. Calls
 * on a single trade expect a "trade" object in the body; if it is missing, the caller gets a
 * data-error message, and transport failures report a fixed network-error message. The URL fields
 * are assigned only at construction, and each call builds its full path from them plus the trade
 * id and an action suffix.
 */
package com.jalsano.app.datarequest;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsano.app.activities.MyOrderActivity;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.data.DeliveryMoney;
import com.jalsano.app.data.TradeItem;
import com.jalsano.app.data.TradeWrapper;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.Model;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.network.VolleyParams;
import com.jalsano.app.utils.MeasureTextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeRequest extends Model {

    public static final String ALIPAY_WALLET = "alipay_wallet";

    /**
     * Shared by loadTradeData (GET for a page of trades) and createTrade (POST of a new trade), so
     * both hit the same collection path.
     */
    private String url = AppConfig.getApiHost() + "auction/trades.json";

    /**
     * Read only by loadDelivery, whose handler parses the top-level JSON array of the response
     * rather than an object.
     */
    private String urlDelivery = AppConfig.getApiHost() + "data/common/files/628/get";

    /**
     * Path prefix that is completed per call as prefix + tradeId + suffix, e.g. tradeId 42 with
     * "/express_pay.json" gives ".../auction/trades/42/express_pay.json".
     */
    private String createDeliveryUrl = AppConfig.getApiHost() + "auction/trades/";

    private String checkoutUrl = AppConfig.getApiHost() + "auction/trades/";

    private String queryAliUrl = AppConfig.getApiHost() + "auction/trades/";

    /**
     * Besides cancelTrade, receive and showTradeItem also build their paths on this prefix.
     */
    private String cancelUrl = AppConfig.getApiHost() + "auction/trades/";

    /**
     * Requests one page of ten trades, with the page number sent as a string, and narrows it by
     * status according to type.
     */
    public void loadTradeData(int type,int page , final IModelResponse<TradeWrapper> modelResponse) {
        VolleyParams params  = new VolleyParams();
        params.add("page", page + "");
        params.add("per_page", "10");
        // VolleyParams accepts the repeated key "where[status][]", so TYPE_SEND sends three values
        // (audit, prepare, ship) in one query. TYPE_ALL, or any type not listed, adds no status
        // filter and so returns trades of every status.
        switch (type){
            case MyOrderActivity.TYPE_ALL :
                break;
            case MyOrderActivity.TYPE_PAY :
                params.add("where[status][]", "pay");
                break;
            case MyOrderActivity.TYPE_SEND :
                params.add("where[status][]", "audit");
                params.add("where[status][]", "prepare");
                params.add("where[status][]", "ship");
                break;
            case MyOrderActivity.TYPE_RECEIVE :
                params.add("where[status][]", "receive");
                break;
            case MyOrderActivity.TYPE_FINISH :
                params.add("where[status][]", "complete");
                break;
        }

        get(url, params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                // The whole response body maps onto TradeWrapper, so the list argument passed on
                // is null.
                TradeWrapper model = gson.fromJson(response.toString(), TradeWrapper.class);
                modelResponse.onSuccess(model, null);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError("网络错误");
            }
        });

    }

    /**
     * Delivers the fee entries as a list with a null model, parsed from responseArray instead of
     * the JSON object.
     */
    public void loadDelivery( final IModelResponse<DeliveryMoney> modelResponse) {
        get(urlDelivery, null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                ArrayList<DeliveryMoney> list = gson.fromJson(responseArray.toString(), new TypeToken<ArrayList<DeliveryMoney>>() {}.getType());

                modelResponse.onSuccess(null, list);
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError("网络错误");
            }
        });
    }

    /**
     * Posts caller-built parameters to the collection URL; on success only the nested "trade"
     * object is parsed and returned.
     */
    public void createTrade(VolleyParams map, final IModelResponse<TradeItem> modelResponse) {
        post(url, map, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {

                try {
                    // getJSONObject throws JSONException when "trade" is absent or not an object;
                    // the catch below turns that into onError with a data-error message instead of
                    // a crash.
                    JSONObject jsonObject = response.getJSONObject("trade");
                    Gson gson = new Gson();
                    TradeItem model = gson.fromJson(jsonObject.toString(), TradeItem.class);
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
     * Sends a PUT to "{tradeId}/express_pay.json". The delivery phone is added only when
     * MeasureTextUtil.isValidText accepts it; otherwise an empty map is sent.
     */
    public void createDeliveryTrade( final int tradeId, String phone, final IModelResponse<TradeItem> modelResponse) {
        Map<String, String> map = new HashMap<String, String>();
        if (MeasureTextUtil.isValidText(phone)) {
            map.put("trade[delivery_phone]", phone);
        }
        put(createDeliveryUrl + tradeId + "/express_pay.json", map, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {

                try {
                    JSONObject jsonObject = response.getJSONObject("trade");
                    Gson gson = new Gson();
                    TradeItem model = gson.fromJson(jsonObject.toString(), TradeItem.class);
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
     * Builds the checkout path with payment_service appended as is to the query string, and hands
     * the raw response straight to the caller's JsonResponse with no parsing here.
     */
    public void checkoutTrade(int tradeId,String payment_service,  UtilVolley.JsonResponse jsonResponse) {

        get(checkoutUrl + tradeId + "/checkout.json?trade[payment_service]=" + payment_service, null, jsonResponse);
    }

    /**
     * Delegates to queryPat with the Alipay query suffix; the suffix starts with a slash because
     * queryPat appends it directly after the id.
     */
    public void queryAliPat(int tradeId, final IModelResponse<TradeItem> modelResponse) {
        queryPat(tradeId, "/alipay_query.json", modelResponse);
    }

    /**
     * Same query for a WeChat payment (PUT trades/{id}/wechat_query.json).
     */
    public void queryWechatPat(int tradeId, final IModelResponse<TradeItem> modelResponse) {
        queryPat(tradeId, "/wechat_query.json", modelResponse);
    }

    /**
     * Shared by both payment queries: sends a PUT to prefix + tradeId + query and decides success
     * from the returned trade's status.
     */
    private void queryPat(int tradeId, String query, final IModelResponse<TradeItem> modelResponse) {
        put(queryAliUrl + tradeId + query, null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {

                try {
                    JSONObject jsonObject = response.getJSONObject("trade");
                    Gson gson = new Gson();
                    TradeItem model = gson.fromJson(jsonObject.toString(), TradeItem.class);
                    // A trade still in status "pay", the same status loadTradeData uses for the
                    // to-pay tab, is reported through onError with a payment-failed message. Any
                    // other status counts as success and the trade is passed on.
                    if(model.getStatus().equals("pay")){
                        modelResponse.onError("支付失败");
                    } else {
                        modelResponse.onSuccess(model, null);
                    }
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
     * PUT to "{TradeId}/cancel.json"; the updated trade from the "trade" key is returned to the
     * caller.
     */
    public void cancelTrade(int TradeId, final IModelResponse<TradeItem> modelResponse) {
        put(cancelUrl + TradeId + "/cancel.json", null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {

                try {
                    JSONObject jsonObject = response.getJSONObject("trade");
                    Gson gson = new Gson();
                    TradeItem model = gson.fromJson(jsonObject.toString(), TradeItem.class);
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
     * Confirms receipt with a PUT to "{tradeId}/receive.json" and returns the updated trade.
     */
    public void receive(int tradeId, final IModelResponse<TradeItem> modelResponse) {
        put(cancelUrl + tradeId + "/receive.json", null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {

                try {
                    JSONObject jsonObject = response.getJSONObject("trade");
                    Gson gson = new Gson();
                    TradeItem model = gson.fromJson(jsonObject.toString(), TradeItem.class);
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
     * Fetches one trade by GET on prefix + id + ".json", e.g. 42 gives
     * ".../auction/trades/42.json".
     */
    public void showTradeItem(int tradeId, final IModelResponse<TradeItem> modelResponse) {
        get(cancelUrl + tradeId + ".json", null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {

                try {
                    JSONObject jsonObject = response.getJSONObject("trade");
                    Gson gson = new Gson();
                    TradeItem model = gson.fromJson(jsonObject.toString(), TradeItem.class);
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
}
