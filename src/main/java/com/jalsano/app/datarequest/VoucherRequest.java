/*
 * Loads the vouchers not yet tied to a trade, then keeps only those whose event date lies after
 * the date reported by the session endpoint. The two requests run in a chain: the session request
 * starts only after the voucher list arrives, and its date serves as the current time. The result
 * reaches the caller as a list with a null model. A failure in either request reports the same
 * network-error message.
 */
package com.jalsano.app.datarequest;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.data.VoucherWrapper;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.Model;
import com.jalsano.app.mvpmodels.IhaveuSession;
import com.jalsano.app.mvpmodels.Voucher;
import com.jalsano.app.network.UtilVolley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoucherRequest extends Model{

    /**
     * A single page of up to 9999 entries stands in for the full list. It is filtered to vouchers
     * whose trade_id is null and sorted by obtained_at ascending; the filter below keeps that
     * order.
     */
    private String url = AppConfig.getApiHost() + "auction/vouchers.json?page=1&per_page=9999&where[trade_id]=null&order[obtained_at]=asc";

    public void loadVoucherValid(final IModelResponse<Voucher> modelResponse) {
        get(url, null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                VoucherWrapper model = gson.fromJson(response.toString(), VoucherWrapper.class);
                final ArrayList<Voucher> list = model.getVouchers();

                SessionRequest request = new SessionRequest();
                request.loadSessionData(new IModelResponse<IhaveuSession>() {
                    @Override
                    public void onSuccess(IhaveuSession model, ArrayList<IhaveuSession> listSession) {
                        // The session's date, not the device clock, is the reference time, so a
                        // wrong phone clock does not change which vouchers count as valid.
                        long currentTime = model.getdate().getTime();
                        ArrayList<Voucher> validVoucherList = new ArrayList<>();
                        for (Voucher item: list){
                            // Strict comparison: with a session time of 1000 ms, an event at 1000
                            // ms is dropped and one at 1001 ms is kept.
                            if(item.getEvent().getdate().getTime()  > currentTime){
                                validVoucherList.add(item);
                            }
                        }
                        modelResponse.onSuccess(null,validVoucherList);
                    }

                    @Override
                    public void onError(String msg) {
                        modelResponse.onError("网络错误");
                    }
                });
            }

            @Override
            public void onError(VolleyError error) {
                modelResponse.onError("网络错误");
            }
        });
    }

}
