/*
 * Shows one order's details and lets the user act on it according to its status. onCreate binds
 * the views, reads the trade id from the launching intent and asks TradeDetailsPresenter to load
 * delivery data and the trade. setTradeContainer then fills the screen and sets up the bottom
 * buttons for that status, and setDeliveryAction fills in the latest tracking line. The button
 * handlers share one TradeRequest to cancel the order, confirm receipt or pay. Alipay payment runs
 * on a worker thread and hands its result to mHandler on the main thread, which checks the payment
 * with the server before opening SubmitOrderSuccessActivity.
 */
package com.jalsano.app.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.jalsano.app.R;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.data.TradeItem;
import com.jalsano.app.datarequest.TradeRequest;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.DeliveryItem;
import com.jalsano.app.mvpmodels.TradeUnit;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.presenter.TradeDetailsPresenter;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.UGPopConfig;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is registered as a click listener only for the toolbar back arrow. Every other
 * button gets an anonymous listener, built per status in setTradeContainer.
 */
public class TradeDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key of the int trade id inside the "KEY_BUNDLE" bundle extra. It is also put into the bundle
     * passed on when an Alipay payment cannot be confirmed.
     */
    public final static String KEY_TRADE_ID = "KEY_TRADE_ID";

    private RecyclerView mRecyclerViView;
    /**
     * Holds this activity so that anonymous listeners, the adapter and the payment thread can pass
     * it as a Context; it is assigned in onCreate.
     */
    private TradeDetailsActivity mContext;
    private TradeDetailsPresenter mPresenter;
    /**
     * One request object shared by the cancel, payment, receipt and payment-query calls on this
     * screen.
     */
    private TradeRequest mTradeRequest = new TradeRequest();

    private IhaveuTextView mStatusView;
    private IhaveuTextView mNumberView;
    private IhaveuTextView mContactName;
    private IhaveuTextView mContactMobile;
    private IhaveuTextView mContactAddress;
    private IhaveuTextView mPriceView;
    private IhaveuTextView mCouponView;
    private IhaveuTextView mPayMoney;
    private IhaveuTextView mExpressDescriptionView;
    private IhaveuTextView mExpressMoneyView;
    private IhaveuTextView mCreateTimeView;
    private IhaveuTextView mBtnLeft;
    private IhaveuTextView mBtnRight;
    private RelativeLayout mBottomLayout;

    private LinearLayout deliveryLayout; // 物流信息布局
    /**
     * Outer wrapper of the tracking block; each branch that changes its visibility changes
     * deliveryLayout the same way.
     */
    private LinearLayout outDeliveryLayout;
    private IhaveuTextView deliveryAction; // 物流动态
    private IhaveuTextView deliveryTime;

    /**
     * Trade id read from the intent in onCreate; getInt gives 0 when the bundle has no
     * KEY_TRADE_ID.
     */
    private int mTradeId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acrivity_details_layout);

        // Paired with hideRequestLoading at the end of setTradeContainer, so the loading view
        // stays up until the trade has been drawn.
        showRequestLoading();

        initToolbar();
        mToolbarHelper.hideRightBtn();
        mToolbarHelper.setCenterName("订单详情");
        mToolbarHelper.getBackArrow().setOnClickListener(this);

        mStatusView = (IhaveuTextView) findViewById(R.id.status);
        mNumberView = (IhaveuTextView) findViewById(R.id.number);
        mContactName = (IhaveuTextView) findViewById(R.id.addressName);
        mContactMobile = (IhaveuTextView) findViewById(R.id.addressPhone);
        mContactAddress = (IhaveuTextView) findViewById(R.id.address);
        mRecyclerViView = (RecyclerView) findViewById(R.id.productList);
        mPriceView = (IhaveuTextView) findViewById(R.id.productAllPrice);
        mCouponView = (IhaveuTextView) findViewById(R.id.productAllCoupon);
        mExpressDescriptionView = (IhaveuTextView) findViewById(R.id.productAllExpensesDescription);
        mExpressMoneyView = (IhaveuTextView) findViewById(R.id.productAllExpenses);
        mPayMoney = (IhaveuTextView) findViewById(R.id.allPrice);
        mCreateTimeView = (IhaveuTextView) findViewById(R.id.time);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        mBtnLeft = (IhaveuTextView) findViewById(R.id.btnLeft);
        mBtnRight = (IhaveuTextView) findViewById(R.id.btnSure);

        deliveryLayout = (LinearLayout) findViewById(R.id.delivery_layout);
        outDeliveryLayout = (LinearLayout) findViewById(R.id.delivery_layout_out);
        deliveryTime = (IhaveuTextView) findViewById(R.id.delivery_time);
        deliveryAction = (IhaveuTextView) findViewById(R.id.delivery_text);


        // Set before the presenter is built, because the presenter receives it and later callbacks
        // depend on it.
        mContext = this;
        // Callers must put a bundle under "KEY_BUNDLE" that holds the trade id under KEY_TRADE_ID.
        mTradeId = getIntent().getBundleExtra("KEY_BUNDLE").getInt(KEY_TRADE_ID);
        mPresenter = new TradeDetailsPresenter(mContext);
        mPresenter.loadDeliveryData();
        mPresenter.loadTradeItem(mTradeId);
    }

    /**
     * Message code the Alipay worker thread posts once PayTask.pay returns.
     */
    public static final int MESSAGE_WHAT_ALI = 100;
    /**
     * Request code used to reopen SubmitOrderSuccessActivity in its pay-failure state, so that a
     * result can come back to this screen.
     */
    public static final int REQUEST_FROM_PAY_PAIL = 102;              //支付失败重支付
    /**
     * Created while the activity is built on the main thread, so it handles messages there. This
     * lets the payment thread hand its result to code that touches views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_WHAT_ALI) {
                final String result = (String) msg.obj;
                // arg1 carries the trade id and arg2 the payment price, both copied from tradeItem
                // by the worker thread. They are kept as finals for the callbacks below.
                final int money = msg.arg2;
                final int id = msg.arg1;
                // The SDK result string is not parsed here; whether payment succeeded is decided
                // by asking the server about trade arg1.
                mTradeRequest.queryAliPat(msg.arg1, new IModelResponse<TradeItem>() {
                            @Override
                            public void onSuccess(TradeItem model, ArrayList<TradeItem> arrayList) {
                                //支付成功回调
                                Bundle bundle = new Bundle();
                                bundle.putString("KEY_CHOOSE_STATE", "VALUE_CHOOSE_ALI");
                                bundle.putString("KEY_PAY_MONEY", money + "");
                                // Success passes the paid amount as a string, so a price of 199
                                // becomes "199". The screen then finishes so the stale unpaid
                                // status is not shown.
                                ChangeActivity.changeActivity(mContext, bundle, SubmitOrderSuccessActivity.class);
                                hideHandleLoading();
                                finish();
                            }

                            @Override
                            public void onError(String s) {
                                Bundle bundle = new Bundle();
                                bundle.putString("KEY_CHOOSE_STATE", "VALUE_CHOOSE_PAY_FAIL");
                                bundle.putInt(KEY_TRADE_ID, id);
                                bundle.putString("KEY_PAY_MONEY", money + "");
                                // On failure this screen stays open, and the result screen is
                                // started for a result with the trade id and
                                // REQUEST_FROM_PAY_PAIL.
                                ChangeActivity.changeActivityForResult(mContext, bundle, SubmitOrderSuccessActivity.class, REQUEST_FROM_PAY_PAIL);
                                hideHandleLoading();
                            }
                        }
                );
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the toolbar back arrow is routed here; any other id has no effect.
        switch (v.getId()) {
            case R.id.toolbarBack:
                finish();
                break;
        }
    }


    /**
     * 设置物流动态
     */
    public void setDeliveryAction(ArrayList<DeliveryItem> deliveryItems) {
        // Expects a non-empty list and uses only its last element as the latest event; an empty
        // list throws IndexOutOfBoundsException. The address is shown when it is valid text,
        // otherwise the action text.
        Log.d("setDeliveryAction", deliveryItems.get(deliveryItems.size() - 1).getAddress());
        if (MeasureTextUtil.isValidText(deliveryItems.get(deliveryItems.size() - 1).getAddress())) {
            deliveryAction.setText(deliveryItems.get(deliveryItems.size() - 1).getAddress());
        } else {
            deliveryAction.setText(deliveryItems.get(deliveryItems.size() - 1).getAction());
        }
        // The time always comes from that same last element.
        deliveryTime.setText(deliveryItems.get(deliveryItems.size() - 1).getTime());
    }


    /**
     * 根据状态的不同，显示不同布局
     */
    public void setTradeContainer(final TradeItem tradeItem) {
        // status must not be null because it is compared with equals. Each branch sets the status
        // label and decides whether the tracking block and the bottom bar stay visible.
        String status = tradeItem.getStatus();
        // An unpaid order hides tracking; the bottom bar offers cancel on the left and pay on the
        // right.
        if (status.equals("pay")) {
            mStatusView.setText("待付款");
            deliveryLayout.setVisibility(View.GONE);
            outDeliveryLayout.setVisibility(View.GONE);
            //取消订单button
            mBtnLeft.setText("取消订单");
            mBtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancellation runs only after the user confirms the dialog; the negative
                    // listener does nothing.
                    Util.alert(mContext, null, "是否取消订单?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showHandleLoading();
                            // On success only the local label and the bottom bar change; the trade
                            // is not reloaded.
                            mTradeRequest.cancelTrade(tradeItem.getId(), new IModelResponse<TradeItem>() {
                                @Override
                                public void onSuccess(TradeItem model, ArrayList<TradeItem> arrayList) {
                                    hideHandleLoading();
                                    mStatusView.setText("已取消");
                                    mBottomLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(String s) {
                                    // On error the loading view is hidden without a message, and
                                    // the order stays as shown.
                                    hideHandleLoading();
                                }
                            });
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            });
            //立即付款button
            mBtnRight.setText("立即付款");
            mBtnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pop-up is anchored to mStatusView, and the pay-way check listener
                    // returns the current choice unchanged.
                    UGPopConfig.showRePayPop(mContext, mStatusView, new UGPopConfig.onCheckPayWayListener() {
                        @Override
                        public String onCheckPayWay(String currentChoose) {
                            return currentChoose;
                        }
                    }, new UGPopConfig.onClickRePayBtnListener() {
                        @Override
                        public void onClickRePayBtn(String choose) {
                            showHandleLoading();
                            // Cash on delivery converts the existing trade by its id. On success
                            // it opens the success screen in delivery state and finishes this one;
                            // on error it shows a toast.
                            if (choose.equals("sDELIVERY_WAY")) {
                                //货到付款
                                mTradeRequest.createDeliveryTrade(tradeItem.getId(), null, new IModelResponse<TradeItem>() {
                                    @Override
                                    public void onSuccess(TradeItem model, ArrayList<TradeItem> arrayList) {
                                        //下单成功回调
                                        Bundle bundle = new Bundle();
                                        bundle.putString("KEY_CHOOSE_STATE", "VALUE_CHOOSE_DELIVERY");
                                        ChangeActivity.changeActivity(mContext, bundle, SubmitOrderSuccessActivity.class);
                                        hideHandleLoading();
                                        finish();
                                    }

                                    @Override
                                    public void onError(String s) {
                                        hideHandleLoading();
                                        MeasureToast.showToast("支付失败");
                                    }
                                });

                            } else if (choose.equals("sALI_WAY")) {
                                //支付宝支付
                                mTradeRequest.checkoutTrade(tradeItem.getId(), "alipay_wallet", new UtilVolley.JsonResponse() {
                                    @Override
                                    public void onSuccess(JSONObject object, JSONArray array) {
                                        // The checkout request uses the "alipay_wallet" channel,
                                        // and its response must carry the Alipay order string
                                        // under "url".
                                        try {
                                            final String data = object.getString("url");
                                            // PayTask.pay blocks while the Alipay flow runs, so it
                                            // is called on a new thread. Its result goes back
                                            // through mHandler instead of touching views from this
                                            // thread.
                                            Runnable payRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    PayTask alipay = new PayTask(mContext);
                                                    String result = alipay.pay(data, true);
                                                    android.os.Message msg = new android.os.Message();
                                                    msg.what = MESSAGE_WHAT_ALI;
                                                    msg.obj = result;
                                                    // The trade id and the payment price are packed into
                                                    // the message's two int arguments for the handler to
                                                    // read.
                                                    msg.arg1 = tradeItem.getId();
                                                    msg.arg2 = tradeItem.getPayment_price();
                                                    mHandler.sendMessage(msg);
                                                }
                                            };
                                            Thread payThread = new Thread(payRunnable);
                                            payThread.start();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        //失败回调
                                        hideHandleLoading();
                                        MeasureToast.showToast("支付失败");
                                    }
                                });

                            } else if (choose.equals("sUNION_WAY")) {
                            }

                        }
                    });
                }
            });

        } else if (status.equals("audit") || status.equals("prepare") || status.equals("ship")) {
            // Orders in audit, prepare or ship share one view: waiting to ship, with no tracking
            // and no actions.
            mStatusView.setText("待发货");
            deliveryLayout.setVisibility(View.GONE);
            outDeliveryLayout.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
        } else if (status.equals("receive")) {
            mStatusView.setText("待收货");
            deliveryLayout.setVisibility(View.VISIBLE);
            outDeliveryLayout.setVisibility(View.VISIBLE);
            // Tracking is requested only for receive and complete orders, the two branches that
            // show the tracking block.
            mPresenter.loadDeliveryAction();
            deliveryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //物流详情
                    Bundle bundle = new Bundle();
                    bundle.putInt("sKEY_ORDER_ID", tradeItem.getId());
                    bundle.putString("sKEY_DELIVERY_NAME", tradeItem.getDelivery_service_zh());
                    bundle.putString("sKEY_DELIVERY_NUMBER", tradeItem.getDelivery_identifier());
                    ChangeActivity.changeActivity(mContext, bundle, ExpressActivity.class);
                }
            });
            // Pickup and offline orders hide the view-tracking button, but its text and listener
            // are still set below.
            if (tradeItem.getDelivery_service().equals("pickup") || tradeItem.getDelivery_service().equals("offline")) {
                mBtnLeft.setVisibility(View.GONE);
            }
            mBtnLeft.setText("查看物流");
            mBtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("sKEY_ORDER_ID", tradeItem.getId());
                    bundle.putString("sKEY_DELIVERY_NAME", tradeItem.getDelivery_service_zh());
                    bundle.putString("sKEY_DELIVERY_NUMBER", tradeItem.getDelivery_identifier());
                    ChangeActivity.changeActivity(mContext, bundle, ExpressActivity.class);
                }
            });
            mBtnRight.setText("确认收货");
            mBtnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHandleLoading();
                    // When receipt is confirmed successfully, the label is set to completed
                    // locally and the bottom bar is removed.
                    mTradeRequest.receive(tradeItem.getId(), new IModelResponse<TradeItem>() {
                        @Override
                        public void onSuccess(TradeItem model, ArrayList<TradeItem> arrayList) {
                            hideHandleLoading();
                            mStatusView.setText("已完成");
                            mBottomLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(String s) {
                            hideHandleLoading();
                            MeasureToast.showToast("收货失败");
                        }
                    });
                }
            });

        } else if (status.equals("complete")) {
            mStatusView.setText("已完成");
            deliveryLayout.setVisibility(View.VISIBLE);
            outDeliveryLayout.setVisibility(View.VISIBLE);
            // A completed order still loads and shows tracking and can open the tracking detail,
            // but it offers no bottom actions.
            mPresenter.loadDeliveryAction();
            deliveryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //物流详情
                    Bundle bundle = new Bundle();
                    bundle.putInt("sKEY_ORDER_ID", tradeItem.getId());
                    bundle.putString("sKEY_DELIVERY_NAME", tradeItem.getDelivery_service_zh());
                    bundle.putString("sKEY_DELIVERY_NUMBER", tradeItem.getDelivery_identifier());
                    ChangeActivity.changeActivity(mContext, bundle, ExpressActivity.class);
                }
            });
            mBottomLayout.setVisibility(View.GONE);
        } else if (status.equals("cancel")) {
            // Cancelled, frozen and unknown statuses hide the bottom bar but leave the tracking
            // block's visibility as it was.
            mStatusView.setText("已关闭");
            mBottomLayout.setVisibility(View.GONE);
        } else if (status.equals("frozen") || status.equals("freezed")) {
            mStatusView.setText("已冻结");
            mBottomLayout.setVisibility(View.GONE);
        } else {
            mStatusView.setText("无法获取状态");
            mBottomLayout.setVisibility(View.GONE);
        }
        mNumberView.setText("订单编号:  " + tradeItem.getIdentifier());
        // The contact must be non-null. The address parts are joined with no separator, so
        // province, city, town and street run together.
        mContactName.setText(tradeItem.getContact().getName());
        mContactMobile.setText(tradeItem.getContact().getMobile());
        mContactAddress.setText(tradeItem.getContact().getProvince() + tradeItem.getContact().getCity() + tradeItem.getContact().getTown() + tradeItem.getContact().getAddress());
        // Each call sets a new layout manager and adapter, replacing any earlier list.
        mRecyclerViView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerViView.setAdapter(new ProductAdapter(tradeItem.getUnits()));
        // The total and the coupon amount come from the presenter, while the delivery and payment
        // prices below are read from tradeItem.
        mPriceView.setText("￥" + mPresenter.getAllDiscount());
        mCouponView.setText("-￥" + mPresenter.getCouponMoney());
        // A zero or negative delivery price shows the free-shipping text and hides the
        // description. A price of 10 instead shows "￥10" next to the presenter's description.
        if (tradeItem.getDelivery_price() <= 0) {
            mExpressDescriptionView.setVisibility(View.GONE);
            mExpressMoneyView.setText("免运费");
        } else {
            mExpressDescriptionView.setText(mPresenter.getDeliveryMoneyDescription());
            mExpressMoneyView.setText("￥" + tradeItem.getDelivery_price());
        }
        mPayMoney.setText("￥" + tradeItem.getPayment_price());
        // Turns a timestamp shaped like yyyy-MM-ddTHH:mm:ss+08:00 into yyyy-MM-dd HH:mm:ss; any
        // other offset is left in place.
        mCreateTimeView.setText("下单时间: " + tradeItem.getCreated_at().replace("T", " ").replace("+08:00", ""));

        // Ends the loading view started in onCreate.
        hideRequestLoading();
    }


    /**
     * An inner, non-static class, so it can use mContext to inflate rows and start activities.
     */
    public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductHolder> {

        private ArrayList<TradeUnit> mTradeUnitList;

        /**
         * Keeps a reference to the given list; getItemCount reads its size, so the list must not
         * be null.
         */
        public ProductAdapter(ArrayList<TradeUnit> value) {
            mTradeUnitList = value;
        }

        @Override
        public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            View view = LayoutInflater.from(mContext).inflate(R.layout.activity_trade_detail_product_item, parent, false);
            return new ProductHolder(view);
        }

        @Override
        public void onBindViewHolder(ProductHolder holder, int position) {
            final TradeUnit model = mTradeUnitList.get(position);
            // The image URL is built for size 200 and loaded through the application's shared
            // Volley image loader.
            holder.mImageView.setImageUrl(ImageHelper.getFullImageUrl(model.getItem().getProduct().getMajor_pic(), 200), BaseApplication.getVolleyImageLoader());
            holder.mNameView.setText(model.getItem().getProduct().getName());
            // colorSize joins the color name and the measure with four spaces. For example, "Red"
            // and "M" give "Red    M", and a measure on its own gives "    M".
            String colorSize = "";
            if (MeasureTextUtil.isValidText(model.getItem().getProduct().getColor_name())) {
                colorSize += model.getItem().getProduct().getColor_name();
            }
            if (MeasureTextUtil.isValidText(model.getItem().getMeasure())) {
                colorSize += "    " + model.getItem().getMeasure();
            }
            holder.mColorSizeView.setText(colorSize);
            holder.mDiscountView.setText("￥" + model.getDiscount());
            // Tapping a row opens the product page and passes the product id as a string.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("productId", model.getItem().getProduct().getId() + "");
                    ChangeActivity.changeActivity(mContext, bundle, SingleProductActivity.class);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mTradeUnitList.size();
        }

        /**
         * Looks up the four row views once per inflated row, so binding needs no further lookups.
         */
        class ProductHolder extends RecyclerView.ViewHolder {
            NetworkImageView mImageView;
            IhaveuTextView mNameView;
            IhaveuTextView mColorSizeView;
            IhaveuTextView mDiscountView;

            public ProductHolder(View itemView) {
                super(itemView);
                mImageView = (NetworkImageView) itemView.findViewById(R.id.image);
                mNameView = (IhaveuTextView) itemView.findViewById(R.id.name);
                mColorSizeView = (IhaveuTextView) itemView.findViewById(R.id.colorSize);
                mDiscountView = (IhaveuTextView) itemView.findViewById(R.id.discount);
            }
        }
    }
}
