/*
 * Drives two return-goods screens, and which one it serves depends on the constructor used. Both
 * constructors build the same ContactRequest and TradeModel. One stores an IBackGood view and the
 * other an IReturnInfo view, and the field for the other view stays null. Each public method
 * starts one asynchronous load or submit and routes the callback result to the stored view.
 */
package com.jalsano.app.presenter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalsano.app.data.ContactArea;
import com.jalsano.app.datarequest.ContactRequest;
import com.jalsano.app.interfaces.IBackGood;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.interfaces.IReturnInfo;
import com.jalsano.app.models.TradeModel;
import com.jalsano.app.mvpmodels.TradeUnit;
import com.jalsano.app.network.UtilVolley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackGoodPresenter {


    private ContactRequest mContactRequest;
    private IBackGood mIBackGood;
    private TradeModel tradeModel;
    private IReturnInfo mIReturnInfo;


    private Context mContext;

    /**
     * Use this constructor for loadContactAreaData, submit and getTradeUnit, which all call
     * mIBackGood.
     */
    public BackGoodPresenter(IBackGood iBackGood, Context context) {
        mContext = context;
        mIBackGood = iBackGood;
        mContactRequest = new ContactRequest();
        tradeModel = new TradeModel();
    }

    /**
     * Use this constructor for getReturnInfo; mIBackGood stays null here.
     */
    public BackGoodPresenter(IReturnInfo iReturnInfo, Context context) {
        mContext = context;
        mIReturnInfo = iReturnInfo;
        mContactRequest = new ContactRequest();
        tradeModel = new TradeModel();
    }


    /**
     * Passes the loaded contact area straight to the view's spinner; the error callback does
     * nothing.
     */
    public void loadContactAreaData() {
        mContactRequest.loadContactArea(new IModelResponse<ContactArea>() {
            @Override
            public void onSuccess(ContactArea object, ArrayList<ContactArea> objectArrayList) {
                mIBackGood.setSpinnerData(object);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Forwards all eight arguments in the same order to salesReturn, and the response body is not
     * read. Loading is hidden on both outcomes, and only success moves on to the return-info
     * screen.
     */
    public void submit(int tradeId, int UnitsId, String province, String city, String phone, String account, String name, String address) {
        tradeModel.salesReturn(tradeId, UnitsId, province, city, phone, account, name, address, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                mIBackGood.hideRequestLoading();
                mIBackGood.toReturnInfo();
            }

            @Override
            public void onError(VolleyError error) {
                mIBackGood.hideRequestLoading();

            }
        });

    }

    /**
     * Needs the IReturnInfo constructor. Loading is hidden on both success and error.
     */
    public void getReturnInfo(int tradeId, int UnitsId) {

        tradeModel.loadReturnInfoData(tradeId, UnitsId, new IModelResponse<TradeUnit>() {

            @Override
            public void onSuccess(TradeUnit object, ArrayList<TradeUnit> objectArrayList) {
                mIReturnInfo.showInfo(object);
                mIReturnInfo.hideRequestLoading();
            }

            @Override
            public void onError(String msg) {
                mIReturnInfo.hideRequestLoading();
            }
        });
    }

    /**
     * Uses the same loadReturnInfoData call as getReturnInfo, but sends the unit to the IBackGood
     * view through setTrade.
     */
    public void getTradeUnit(int tradeId, int UnitsId) {
        tradeModel.loadReturnInfoData(tradeId, UnitsId, new IModelResponse<TradeUnit>() {

            @Override
            public void onSuccess(TradeUnit object, ArrayList<TradeUnit> objectArrayList) {
                mIBackGood.setTrade(object);
                mIBackGood.hideRequestLoading();
            }

            @Override
            public void onError(String msg) {

            }
        });
    }


}
