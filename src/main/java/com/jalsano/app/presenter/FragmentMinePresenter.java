/*
 * Fetches the current user's trade lists for four statuses (pay, audit, receive, complete) in
 * parallel and shows their sizes on the IMine view, and separately loads and shows the user's
 * info. Each status has its own response wrapper, which replaces one list field on success. All
 * four wrappers are attached to one MultiRequestManager, whose ready callback shows the counts.
 * getData must attach the wrappers before fetching, and cancel clears the manager.
 */
package com.jalsano.app.presenter;

import android.content.Context;

import com.jalsano.app.interfaces.IMine;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.SessionModel;
import com.jalsano.app.models.TradeModel;
import com.jalsano.app.models.User;
import com.jalsano.app.mvpmodels.Trade;
import com.jalsano.app.network.MultiRequest;
import com.jalsano.app.network.MultiRequestCommon;
import com.jalsano.app.network.MultiRequestManager;
import com.jalsano.app.utils.Log;

import java.util.ArrayList;

public class FragmentMinePresenter {

    private Context mContext;


    /**
     * Created in init and used only by getUser to load the user info.
     */
    private SessionModel sessionModel;
    private String picUrl;
    private TradeModel tradeModel;
    /**
     * These start empty and are replaced, not appended to, by the matching onSuccess. A status
     * whose request fails keeps its previous list, so its count stays at the old value, or 0 on
     * the first load.
     */
    private ArrayList<Trade> payTrades;
    private ArrayList<Trade> auditTrades;
    private ArrayList<Trade> receiveTrades;
    private ArrayList<Trade> completeTrades;

    /**
     * Each wrapper is both attached to mMultiRequestManager and handed to fetchTradeList, so its
     * completion fills a list and also fires the ready callback.
     */
    private MultiRequestCommon mPayResponse;
    private MultiRequestCommon mAuditResponse;
    private MultiRequestCommon mReceiveResponse;
    private MultiRequestCommon mCompleteResponse;

    private MultiRequestManager mMultiRequestManager;

    private IMine mIMine;

    public FragmentMinePresenter(Context context, IMine iMine) {
        mContext = context;
        mIMine = iMine;
        tradeModel = new TradeModel();
        payTrades = new ArrayList<>();
        auditTrades = new ArrayList<>();
        receiveTrades = new ArrayList<>();
        completeTrades = new ArrayList<>();
        init();
    }

    private void init() {
        sessionModel = new SessionModel();
        // Runs on request completions. The counts go to the view only when the manager's size
        // reads 4, and the call is skipped for any other size.
        mMultiRequestManager = new MultiRequestManager(new MultiRequestManager.IOnReady() {
            @Override
            public void onReady(int id, MultiRequest.RequestState state) {
                Log.d("onReady", mMultiRequestManager.size() + "");
                if (mMultiRequestManager.size() == 4) {
                    // Each count is just the list size, so an empty list gives 0.
                    int payCount = payTrades.isEmpty() ? 0 : payTrades.size();
                    int auditCount = auditTrades.isEmpty() ? 0 : auditTrades.size();
                    int receiveCount = receiveTrades.isEmpty() ? 0 : receiveTrades.size();
                    int completeCount = completeTrades.isEmpty() ? 0 : completeTrades.size();
                    mIMine.showTrade(payCount, auditCount, receiveCount, completeCount);
                }
            }
        });

        mPayResponse = new MultiRequestCommon(new IModelResponse<Trade>() {
            @Override
            public void onSuccess(Trade trade, ArrayList<Trade> list) {
                Log.d("mPayResponse", list.size() + "");
                payTrades = list;
            }


            @Override
            public void onError(String msg) {

            }
        });

        mAuditResponse = new MultiRequestCommon(new IModelResponse<Trade>() {
            @Override
            public void onSuccess(Trade trade, ArrayList<Trade> list) {
                Log.d("mAuditResponse", list.size() + "");
                auditTrades = list;
            }


            @Override
            public void onError(String msg) {

            }
        });
        mReceiveResponse = new MultiRequestCommon(new IModelResponse<Trade>() {
            @Override
            public void onSuccess(Trade trade, ArrayList<Trade> list) {
                Log.d("mReceiveResponse", list.size() + "");
                receiveTrades = list;
            }

            @Override
            public void onError(String msg) {

            }
        });
        mCompleteResponse = new MultiRequestCommon(new IModelResponse<Trade>() {
            @Override
            public void onSuccess(Trade trade, ArrayList<Trade> list) {
                Log.d("mCompleteResponse", list.size() + "");
                completeTrades = list;
            }


            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Attaching all four wrappers first lets the manager track each one before any fetch can
     * complete.
     */
    public void getData() {
        mMultiRequestManager.attach(mCompleteResponse);
        mMultiRequestManager.attach(mReceiveResponse);
        mMultiRequestManager.attach(mAuditResponse);
        mMultiRequestManager.attach(mPayResponse);

        // Page 1 with 9999 per page asks for the whole list in one page, so each count covers up
        // to 9999 trades of that status.
        tradeModel.fetchTradeList(TradeModel.TradeStatus.PAY, 1, 9999, mPayResponse);
        tradeModel.fetchTradeList(TradeModel.TradeStatus.AUDIT, 1, 9999, mAuditResponse);
        tradeModel.fetchTradeList(TradeModel.TradeStatus.RECEIVE, 1, 9999, mReceiveResponse);
        tradeModel.fetchTradeList(TradeModel.TradeStatus.COMPLETE, 1, 9999, mCompleteResponse);

    }

    /**
     * Shows the loaded user on success; a failure is ignored and the view keeps what it already
     * showed.
     */
    public void getUser() {
        sessionModel.loadUserInfo(new IModelResponse<User>() {
            @Override
            public void onSuccess(User user, ArrayList<User> list) {
                mIMine.showUser(user);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Clears the tracked responses after logging how many the manager held; getData attaches them
     * again before the next fetch.
     */
    public void cancel() {
        Log.d("cancel", "" + mMultiRequestManager.size());
        mMultiRequestManager.clear();
    }
}
