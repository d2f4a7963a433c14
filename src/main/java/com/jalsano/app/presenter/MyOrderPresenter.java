/*
 * Loads five order lists for MyOrderActivity (all, pay, send, receive, finish), each through its
 * own response handler that stores the reply's model in a matching TradeWrapper field. Each load
 * method sends a request with the caller's type and page through one shared TradeRequest and names
 * the handler for the result. All handlers are attached to one MultiRequestManager, whose ready
 * callback hides the activity's loading indicator and builds its view pager. A getter returns null
 * until its list has had a successful reply.
 */
package com.jalsano.app.presenter;

import com.jalsano.app.activities.MyOrderActivity;
import com.jalsano.app.data.TradeWrapper;
import com.jalsano.app.datarequest.TradeRequest;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.network.MultiRequest;
import com.jalsano.app.network.MultiRequestCommon;
import com.jalsano.app.network.MultiRequestManager;

import java.util.ArrayList;

public class MyOrderPresenter {
    private MyOrderActivity mMyOrderActivity;
    private TradeWrapper mTradeWrapperFinish;
    private TradeWrapper mTradeWrapperReceive;
    private TradeWrapper mTradeWrapperSend;
    private TradeWrapper mTradeWrapperPay;
    private TradeWrapper mTradeWrapperAll;
    /**
     * Raw-typed handlers, one per list, built once in init and reused on every load of that list.
     */
    private MultiRequestCommon mTradeResponseAll;
    private MultiRequestCommon mTradeResponsePay;
    private MultiRequestCommon mTradeResponseSend;
    private MultiRequestCommon mTradeResponseReceive;
    private MultiRequestCommon mTradeResponseFinish;
    private MultiRequestManager mRequestManager;
    /**
     * Single request object shared by all five load methods.
     */
    private TradeRequest mTradeRequest = new TradeRequest();

    public MyOrderPresenter(MyOrderActivity activity) {
        mMyOrderActivity = activity;
        init();
    }

    public TradeWrapper getTradeWrapperFinish() {
        return mTradeWrapperFinish;
    }

    public TradeWrapper getTradeWrapperReceive() {
        return mTradeWrapperReceive;
    }

    public TradeWrapper getTradeWrapperSend() {
        return mTradeWrapperSend;
    }

    public TradeWrapper getTradeWrapperPay() {
        return mTradeWrapperPay;
    }

    public TradeWrapper getTradeWrapperAll() {
        return mTradeWrapperAll;
    }

    /**
     * Called from the constructor, so the load methods can be used as soon as the presenter
     * exists.
     */
    private void init() {

        // The ready callback ignores id and state, so the same UI steps run whichever request
        // triggered it and whatever its state.
        mRequestManager = new MultiRequestManager(new MultiRequestManager.IOnReady() {

            @Override
            public void onReady(int id, MultiRequest.RequestState state) {

                mMyOrderActivity.hideRequestLoading();
                mMyOrderActivity.setViewPagerContainer();//请求完数据后，设置viewpager
            }
        });

        mTradeResponseAll = new MultiRequestCommon<TradeWrapper>(new IModelResponse<TradeWrapper>() {

            @Override
            public void onSuccess(TradeWrapper model, ArrayList<TradeWrapper> list) {

                // Only the model is kept and the list argument is dropped; a later success on this
                // handler replaces the earlier wrapper.
                mTradeWrapperAll = model;
            }

            // Errors are not reported, so the field keeps its previous value, which is null if no
            // load has succeeded yet.
            @Override
            public void onError(String msg) {

            }
        });

        mTradeResponsePay = new MultiRequestCommon<TradeWrapper>(new IModelResponse<TradeWrapper>() {

            @Override
            public void onSuccess(TradeWrapper model, ArrayList<TradeWrapper> list) {

                mTradeWrapperPay = model;
            }

            @Override
            public void onError(String msg) {

            }
        });

        mTradeResponseSend = new MultiRequestCommon<TradeWrapper>(new IModelResponse<TradeWrapper>() {

            @Override
            public void onSuccess(TradeWrapper model, ArrayList<TradeWrapper> list) {

                mTradeWrapperSend = model;
            }

            @Override
            public void onError(String msg) {

            }
        });

        mTradeResponseReceive = new MultiRequestCommon<TradeWrapper>(new IModelResponse<TradeWrapper>() {

            @Override
            public void onSuccess(TradeWrapper model, ArrayList<TradeWrapper> list) {

                mTradeWrapperReceive = model;
            }

            @Override
            public void onError(String msg) {
            }
        });

        mTradeResponseFinish = new MultiRequestCommon<TradeWrapper>(new IModelResponse<TradeWrapper>() {

            @Override
            public void onSuccess(TradeWrapper model, ArrayList<TradeWrapper> list) {

                mTradeWrapperFinish = model;
            }

            @Override
            public void onError(String msg) {

            }
        });

        // Each handler is attached once here and reused by its load method, so repeated loads
        // report to the same manager.
        mRequestManager.attach(mTradeResponseAll);
        mRequestManager.attach(mTradeResponsePay);
        mRequestManager.attach(mTradeResponseSend);
        mRequestManager.attach(mTradeResponseReceive);
        mRequestManager.attach(mTradeResponseFinish);
    }

    /**
     * 交易记录
     */
    public void loadAllTradeData(int type, int page) {

        // The handler, not the type, picks the field that gets the result. Calling
        // loadPayTradeData with any type value still stores the reply in mTradeWrapperPay.
        mTradeRequest.loadTradeData(type, page, mTradeResponseAll);
    }

    /**
     * 待付款
     */
    public void loadPayTradeData(int type, int page) {

        mTradeRequest.loadTradeData(type, page, mTradeResponsePay);
    }

    /**
     * 待发货
     */
    public void loadSendTradeData(int type, int page) {

        mTradeRequest.loadTradeData(type, page, mTradeResponseSend);
    }

    /**
     * 待收货
     */
    public void loadRecieveTradeData(int type, int page) {

        mTradeRequest.loadTradeData(type, page, mTradeResponseReceive);
    }

    /**
     * 已完成
     */
    public void loadFinishTradeData(int type, int page) {

        mTradeRequest.loadTradeData(type, page, mTradeResponseFinish);
    }
}
