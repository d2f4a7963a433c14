/*
 * Loads a trade's details and delivery-fee list through two handlers on one MultiRequestManager,
 * whose ready callback passes the stored trade to TradeDetailsActivity. Delivery tracking is
 * loaded separately by loadDeliveryAction, which needs the trade id and so must run after
 * mTradeItem is set. The remaining methods compute totals from the stored trade's units and
 * describe the free-delivery threshold from the stored fee list.
 */
package com.jalsano.app.presenter;

import com.jalsano.app.activities.TradeDetailsActivity;
import com.jalsano.app.data.DeliveryMoney;
import com.jalsano.app.data.TradeItem;
import com.jalsano.app.datarequest.TradeRequest;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.DeliveryItem;
import com.jalsano.app.models.DeliveryModel;
import com.jalsano.app.mvpmodels.TradeUnit;
import com.jalsano.app.network.MultiRequest;
import com.jalsano.app.network.MultiRequestCommon;
import com.jalsano.app.network.MultiRequestManager;

import java.util.ArrayList;
import java.util.Iterator;

public class TradeDetailsPresenter {

    private TradeDetailsActivity mDetailsActivity;

    private TradeItem mTradeItem;

    private MultiRequestManager mMultiRequestManager;

    private MultiRequestCommon mTradeItemResponse;
    private MultiRequestCommon mDeliveryResponse;

    private TradeRequest mTradeRequest = new TradeRequest();
    private DeliveryModel deliveryModel = new DeliveryModel();
    private ArrayList<DeliveryMoney> mDeliveryMoneyArrayList;
    private ArrayList<DeliveryItem> mDeliveryActionList;

    public TradeDetailsPresenter(TradeDetailsActivity detailsActivity) {
        this.mDetailsActivity = detailsActivity;
        init();
    }

    private void init() {
        mMultiRequestManager = new MultiRequestManager(new MultiRequestManager.IOnReady() {
            @Override
            public void onReady(int requestId, MultiRequest.RequestState result) {
                // Passes mTradeItem as stored; it stays null when the trade request failed,
                // because the error handler does nothing.
                mDetailsActivity.setTradeContainer(mTradeItem);
            }
        });
        mTradeItemResponse = new MultiRequestCommon(new IModelResponse<TradeItem>() {
            @Override
            public void onSuccess(TradeItem response, ArrayList<TradeItem> responseList) {
                mTradeItem = response;
            }

            @Override
            public void onError(String msg) {

            }
        });
        mDeliveryResponse = new MultiRequestCommon(new IModelResponse<DeliveryMoney>() {
            @Override
            public void onSuccess(DeliveryMoney response, ArrayList<DeliveryMoney> responseList) {
                mDeliveryMoneyArrayList = responseList;
            }

            @Override
            public void onError(String msg) {

            }
        });

        mMultiRequestManager.attach(mTradeItemResponse);
        mMultiRequestManager.attach(mDeliveryResponse);
    }

    public void loadTradeItem(int tradeId) {
        mTradeRequest.showTradeItem(tradeId, mTradeItemResponse);
    }

    public void loadDeliveryData() {
        mTradeRequest.loadDelivery(mDeliveryResponse);
    }

    public void loadDeliveryAction() {
        // Must run only after the trade has been loaded, since it reads mTradeItem's id; the
        // result is both kept and passed straight to the activity.
        deliveryModel.load(mTradeItem.getId(), new IModelResponse<DeliveryItem>() {
            @Override
            public void onSuccess(DeliveryItem response, ArrayList<DeliveryItem> responseList) {
                mDeliveryActionList = responseList;
                mDetailsActivity.setDeliveryAction(responseList);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Sums discount minus price over the units, both parsed as integers; e.g. a unit with discount
     * 120 and price 100 plus one with 50 and 50 gives 20 + 0 = 20.
     */
    public int getCouponMoney() {
        int hadCoupon = 0;
        for (TradeUnit item : this.mTradeItem.getUnits()) {
            hadCoupon += (Integer.valueOf(item.getDiscount()) - Integer.valueOf(item.getPrice()));
        }
        return hadCoupon;
    }

    public String getDeliveryMoneyDescription() {
        String description = "";
        // only the first delivery entry is looked at
        Iterator<DeliveryMoney> iterator = this.mDeliveryMoneyArrayList.iterator();
        if (iterator.hasNext()) {
            DeliveryMoney item = iterator.next();
            // Only location id 1 yields the threshold text with that entry's price; any other id
            // or an empty list returns an empty string.
            if (item.getLocation_id() == 1) {
                description = "订单金额满" + item.getPrice() + "免运费";
            }
        }
        return description;
    }

    /**
     * Sums each unit's discount parsed as an integer, e.g. discounts 120 and 50 give 170; needs
     * mTradeItem loaded.
     */
    public int getAllDiscount() {
        int allDiscount = 0;
        for (TradeUnit item : this.mTradeItem.getUnits()) {
            allDiscount += Integer.valueOf(item.getDiscount());
        }
        return allDiscount;
    }
}
