/*
 * Wraps the auction trade endpoints under the API host: listing trades by status group, loading
 * one trade, creating trades, the receive, cancel and express-pay actions, checkout, payment
 * confirmation, unit returns and the delivery price file. The raw request methods pass a
 * UtilVolley callback straight to the inherited get, post and put helpers. The IModelResponse
 * variants wrap those calls in an anonymous JsonResponse that reads a named key, or for the
 * delivery price the first array element, and maps it with Gson into Trade, TradeUnit or
 * DeliveryPrice. Single objects go to the first onSuccess argument and lists to the second.
 * PayType links a string resource id to the path segment that confirmPay queries.
 */
package com.jalsano.app.models;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalsano.app.R;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.mvpmodels.Trade;
import com.jalsano.app.mvpmodels.TradeUnit;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.network.VolleyParams;
import com.jalsano.app.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeModel extends Model {
    /**
     * Read only by the warning log in create.
     */
    private String TAG = "Trade";
    /**
     * Every trade URL is built from this by appending either ".json" or "/{id}" followed by a
     * further path.
     */
    private String baseUrl = AppConfig.getApiHost() + "auction/trades";
    /**
     * Fixed file endpoint read only by loadDeliveryPrice.
     */
    private String deliveryPriceUrl = AppConfig.getApiHost() + "data/common/files/629/get";

    /**
     * Client-side status groups; fetchTrades expands each one into one or more server status
     * strings.
     */
    public enum TradeStatus {
        PAY, AUDIT, RECEIVE, COMPLETE, CANCEL
    }

    /**
     * Each constant pairs the path segment that confirmPay appends after the trade id with the
     * string resource id of its label. The empty url of DELIVERYPAY is never read, because
     * confirmPay takes its own branch for that type.
     */
    public enum PayType {
        ALIPAY("alipay_query.json", R.string.pay_mode_alipay),
        ALIPAY_FROEX("alipay_query.json", R.string.pay_mode_alipay_forex),
        UNOINPAY("unionpay_wap_query.json", R.string.pay_mode_unionpay),
        WECHATPAY("wechat_query", R.string.pay_mode_wechat),
        DELIVERYPAY("", R.string.pay_mode_wechat);

        private int payMode;
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getPayMode() {
            return payMode;
        }

        public void setPayMode(int payMode) {
            this.payMode = payMode;
        }

        PayType(String url, int payMode) {
            setUrl(url);
            setPayMode(payMode);
        }

        /**
         * Reverse lookup from a string resource id to a constant. Switching on R.string values
         * compiles only because those fields are compile-time constants in this module. Any id not
         * listed throws a plain Exception rather than returning null.
         */
        public static PayType convertPayType(int payMode) throws Exception {
            PayType payType;
            switch (payMode) {
                case R.string.pay_mode_alipay: {
                    payType = ALIPAY;
                    break;
                }
                case R.string.pay_mode_alipay_forex: {
                    payType = ALIPAY_FROEX;
                    break;
                }
                case R.string.pay_mode_delivery: {
                    payType = DELIVERYPAY;
                    break;
                }
                case R.string.pay_mode_unionpay: {
                    payType = UNOINPAY;
                    break;
                }
                case R.string.pay_mode_wechat: {
                    payType = WECHATPAY;
                    break;
                }
                default:
                    throw new Exception("未知的支付类型");
            }
            return payType;
        }
    }

    /**
     * Sets the inherited mNeedDefaultParams flag to false once, so every request sent by this
     * model sees it as false.
     */
    public TradeModel() {
        mNeedDefaultParams = false;
    }

    /**
     * Builds the GET query: page and per_page are converted to strings, then the status filter and
     * the response form are added.
     */
    private void fetchTrades(TradeStatus status, int page, int perPage, UtilVolley.JsonResponse responseHandler) {
        VolleyParams params = new VolleyParams();
        params.put("page", page + "");
        params.put("per_page", perPage + "");
        // Each group adds one where[status][] entry per server status. For example, AUDIT sends
        // five values and RECEIVE sends six, so a single client group covers several server
        // states.
        switch (status) {
            case PAY:
                params.add("where[status][]", "pay");
                break;
            case AUDIT:
                params.add("where[status][]", "audit");
                params.add("where[status][]", "prepare");
                params.add("where[status][]", "ship");
                params.add("where[status][]", "foreign_prepare");
                params.add("where[status][]", "foreign_pack");
                break;
            case RECEIVE:
                params.add("where[status][]", "receive");
                params.add("where[status][]", "foreign_shiped");
                params.add("where[status][]", "foreign_receive");
                params.add("where[status][]", "wait_declare");
                params.add("where[status][]", "success_declare");
                params.add("where[status][]", "failed_declare");
                break;
            case COMPLETE:
                params.add("where[status][]", "complete");
                break;
            case CANCEL:
                params.add("where[status][]", "cancel");
                break;
        }
        // Requests the summary response form unless the serialized params already contain that
        // word, which none of the status values above do.
        if (!params.toString().contains("summary")) {
            params.put("response", "summary");
        }
        get(baseUrl + ".json", params, responseHandler);
    }

    /**
     * Parses the "trades" array into a list of Trade, delivered as the second onSuccess argument
     * with the first set to null. A missing key reports onError with the JSONException message.
     */
    public void fetchTradeList(final TradeStatus status, int page, int perPage, final IModelResponse<Trade> responseHandler) {
        fetchTrades(status, page, perPage, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                try {
                    String tradesJSON = response.getString("trades");
                    ArrayList<Trade> tradeList = gson.fromJson(tradesJSON, new TypeToken<ArrayList<Trade>>() {
                    }.getType());
                    responseHandler.onSuccess(null, tradeList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseHandler.onError(e.getMessage());
                }
            }

            @Override
            public void onError(VolleyError error) {
                responseHandler.onError(error.getMessage());
            }
        });
    }

    /**
     * Private overload, chosen by the JsonResponse argument type. For example, id 42 sends a GET
     * with no params to baseUrl/42.json.
     */
    private void fetchTrade(int id, UtilVolley.JsonResponse responseHandler) {
        String url = baseUrl + "/" + id + ".json";
        get(url, null, responseHandler);
    }

    public void fetchTrade(int id, final IModelResponse<Trade> resp) {
        fetchTrade(id, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
                Gson gson = new Gson();
                // A missing "trade" key is only logged and the callback still receives onSuccess
                // with a null trade.
                Trade trade = null;
                try {
                    trade = gson.fromJson(jsonObject.getString("trade"), Trade.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resp.onSuccess(trade, null);
            }

            @Override
            public void onError(VolleyError error) {
                resp.onError(error.getMessage());
            }
        });
    }

    /**
     * Sends a POST to /{id}/receive.json carrying _method=put, the form-field convention for
     * sending a PUT through POST. cancel and expressPay follow the same pattern with their own
     * path.
     */
    public void receive(int id, UtilVolley.JsonResponse responseHandler) {
        String url = baseUrl + "/" + id + "/receive.json";
        Map<String, String> params = new HashMap<>();
        params.put("_method", "put");
        post(url, params, responseHandler);
    }

    /**
     * Same _method=put POST as receive, sent to /{id}/cancel.json.
     */
    public void cancel(int id, UtilVolley.JsonResponse responseHandler) {
        String url = baseUrl + "/" + id + "/cancel.json";
        Map<String, String> params = new HashMap<>();
        params.put("_method", "put");
        post(url, params, responseHandler);
    }

    /**
     * Adds trade[client]=android to the caller's own params object, so that instance is changed.
     * With null params only a warning is logged and responseHandler is never called.
     */
    public void create(VolleyParams params, UtilVolley.JsonResponse responseHandler) {
        if (params == null) {
            Log.w(TAG, "request params is null");
        } else {
            params.add("trade[client]", "android");
            post(baseUrl + ".json", params, responseHandler);
        }
    }

    /**
     * Same _method=put POST pattern, sent to /{id}/express_pay.json.
     */
    public void expressPay(int id, UtilVolley.JsonResponse responseHandler) {
        String url = baseUrl + "/" + id + "/express_pay.json";
        Map<String, String> params = new HashMap<>();
        params.put("_method", "put");
        post(url, params, responseHandler);
    }

    /**
     * The payment service name is put directly into the query string. For example, id 42 and
     * method alipay give .../auction/trades/42/checkout.json?trade[payment_service]=alipay.
     */
    public void checkOut(int id, String method, UtilVolley.JsonResponse responseHandler) {
        String url = AppConfig.getApiHost() + "auction/trades/" + id + "/checkout.json?trade[payment_service]=" + method;
        get(url, null, responseHandler);
    }

    /**
     * Same URL as the JsonResponse overload, but the body goes to a StringResponse and no params
     * map is passed.
     */
    public void checkOut(int id, String method, UtilVolley.StringResponse responseHandler) {
        String url = AppConfig.getApiHost() + "auction/trades/" + id + "/checkout.json?trade[payment_service]=" + method;
        get(url, responseHandler);
    }

    /**
     * Both branches share one handler, which maps the "trade" key to a Trade or reports onError
     * when the key is missing.
     */
    public void confirmPay(int tradeId, PayType type, final IModelResponse<Trade> resp) {
        StringBuilder urlSB = new StringBuilder(baseUrl);
        UtilVolley.JsonResponse response = new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                String tradeJson;
                try {
                    tradeJson = response.getString("trade");
                    Gson gson = new Gson();
                    Trade trade = gson.fromJson(tradeJson, Trade.class);
                    resp.onSuccess(trade, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    resp.onError(e.getMessage());
                }
            }

            @Override
            public void onError(VolleyError error) {
                resp.onError(error.getMessage());
            }
        };
        // Example: trade 42 with ALIPAY sends a PUT with null params to
        // baseUrl/42/alipay_query.json.
        if (!(type == PayType.DELIVERYPAY)) {
            urlSB.append("/").
                    append(tradeId).
                    append("/").append(type.getUrl());
            put(urlSB.toString(), null, response);
        } else {
            // delivery payment: fetch the trade itself instead of querying a payment service
            urlSB.append("/").
                    append(tradeId).
                    append(".json");
            get(urlSB.toString(), null, response);
        }
    }

    /**
     * Only non-null arguments become unit[return_*] fields, so a null argument leaves that field
     * out of the PUT instead of sending an empty value. The address argument is sent as
     * unit[return_branch].
     */
    public void salesReturn(int tradeId, int UnitsId, String province, String city, String phone, String account, String name, String address, UtilVolley.JsonResponse response) {
        Map<String, String> map = new HashMap<>();
        if (province != null) {
            map.put("unit[return_province]", province);
        }
        if (city != null) {
            map.put("unit[return_city]", city);
        }
        if (phone != null) {
            map.put("unit[return_phone]", phone);
        }
        if (account != null) {
            map.put("unit[return_account]", account);
        }
        if (name != null) {
            map.put("unit[return_name]", name);
        }
        if (address != null) {
            map.put("unit[return_branch]", address);
        }
        StringBuilder urlSB = new StringBuilder(baseUrl);
        // For example, trade 42 and unit 7 give baseUrl/42/units/7/returning.json.
        urlSB.append("/")
                .append(tradeId)
                .append("/units")
                .append("/")
                .append(UnitsId)
                .append("/returning.json");
        put(urlSB.toString(), map, response);
    }

    /**
     * Sends a GET to baseUrl/{tradeId}/units/{UnitsId}.json, the same unit path that salesReturn
     * writes to but without the returning segment.
     */
    public void getReturnInfo(int tradeId, int UnitsId, UtilVolley.JsonResponse response) {
        StringBuilder urlSB = new StringBuilder(baseUrl);
        urlSB.append("/")
                .append(tradeId)
                .append("/units")
                .append("/")
                .append(UnitsId)
                .append(".json");
        get(urlSB.toString(), null, response);
    }

    public void loadReturnInfoData(int tradeId, int UnitsId, final IModelResponse<TradeUnit> modelResponse) {
        getReturnInfo(tradeId, UnitsId, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                // Responses without a "unit" object and parse failures end without any callback to
                // modelResponse.
                if(response.has("unit")){
                    Gson gson = new Gson();
                    TradeUnit unit;
                    try {
                        // The unit object is turned back into a string so that Gson can map it to
                        // TradeUnit.
                        unit = gson.fromJson(response.getJSONObject("unit").toString(),TradeUnit.class);
                        modelResponse.onSuccess(unit,null);
                    } catch (JsonSyntaxException e){
                        e.printStackTrace();
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError(error.getMessage());
            }
        });
    }


    /**
     * Reads the first element of the top-level JSON array as a string and maps it to
     * DeliveryPrice. An empty array throws a JSONException that is only logged, so modelResponse
     * then receives neither onSuccess nor onError.
     */
    public void loadDeliveryPrice(final IModelResponse<DeliveryPrice> modelResponse) {
        get(deliveryPriceUrl, null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                DeliveryPrice price;
                try {
                    price = gson.fromJson(responseArray.getString(0), DeliveryPrice.class);
                    modelResponse.onSuccess(price, null);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError(error.getMessage());
            }
        });
    }

}
