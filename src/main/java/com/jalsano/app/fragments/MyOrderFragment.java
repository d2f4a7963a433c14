/*
 * Shows one tab of the user's order list inside MyOrderActivity and lets the user act on each
 * order according to its status. The tab's TradeWrapper comes from the host activity on creation;
 * scrolling to the end asks TradeRequest for the next page and appends those trades to the same
 * list the OrderAdapter reads by position. Pending orders can be cancelled or re-paid through a
 * bottom popup whose three selection flags are read later by createTrade. An Alipay re-payment
 * runs PayTask on a worker thread and posts the outcome to mHandler, which asks the server whether
 * the trade was paid before opening the success or failure screen.
 */
package com.jalsano.app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.lhh.ptrrv.library.PullToRefreshRecyclerView;
import com.lhh.ptrrv.library.footer.loadmore.DefaultLoadMoreView;
import com.jalsano.app.R;
import com.jalsano.app.activities.ExpressActivity;
import com.jalsano.app.activities.MainActivity;
import com.jalsano.app.activities.MyOrderActivity;
import com.jalsano.app.activities.SubmitOrderSuccessActivity;
import com.jalsano.app.activities.TradeDetailsActivity;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.data.TradeItem;
import com.jalsano.app.data.TradeWrapper;
import com.jalsano.app.datarequest.TradeRequest;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.utils.UGPopConfig;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the popup's payment rows and the empty-state home
 * button; both route through onClick.
 */
public class MyOrderFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code used when the pay-failure screen is opened for a result after an Alipay attempt
     * the server does not confirm as paid.
     */
    public static final int REQUEST_FROM_PAY_PAIL = 102;
    /**
     * Request code used whenever a row or a confirmed receipt opens TradeDetailsActivity for a
     * result.
     */
    public static final int REQUEST_FROM_TRADE_DETAILS = 103;
    /**
     * Argument key for the tab type; it is also put into the bundle that reopens MyOrderActivity
     * after a successful cancel.
     */
    public static final String KEY_TYPE = "KEY_TYPE";
    /**
     * Tab type read from the arguments; it picks the wrapper from the host activity and is sent
     * with every page request.
     */
    private int mType;
    private PullToRefreshRecyclerView mToRefreshRecyclerView;
    /**
     * One-based number of pages currently held; it is raised before a load and lowered again on
     * error, so it stays equal to the pages actually appended.
     */
    private int mPage = 1;
    private MyOrderActivity mMyOrderActivity;
    private OrderAdapter mOrderAdapter;
    /**
     * One shared set of params for every thumbnail in multi-item rows: 60dp square with a 7dp
     * right margin, built once in onCreate.
     */
    private LinearLayout.LayoutParams mLayoutParams;
    /**
     * Message code the Alipay worker thread uses so mHandler knows the message carries a payment
     * result.
     */
    public final static int MESSAGE_WHAT_ALI = 100;
    private ImageView mDeliveryCircle;
    private ImageView mAliCircle;
    private ImageView mUnionCircle;
    /**
     * Payment choice in the re-pay popup; each clickRePayPop method clears all three before
     * setting one, so at most one is true.
     */
    private boolean isClickDelivery;
    private boolean isClickAli;
    private boolean isClickUnion;
    /**
     * These popup views are reassigned every time showRePayPop inflates a new popup, so they
     * always refer to the latest one.
     */
    private ImageView mXBack;
    private IhaveuTextView mRePayBtn;
    //物流页面参数
    public static final String sKEY_DELIVERY_NAME = "sKEY_DELIVERY_NAME";
    /**
     * Bundle keys filled from the trade when the logistics button opens ExpressActivity.
     */
    public static final String sKEY_DELIVERY_NUMBER = "sKEY_DELIVERY_NUMBER";
    public static final String sKEY_ORDER_ID = "sKEY_ORDER_ID";

    private LinearLayout mEmptyLayout;
    private IhaveuTextView mBtnGoHome;
    /**
     * Trades shown by this tab; the list from getTrades() is appended to in place when more pages
     * arrive, and the adapter indexes into it directly.
     */
    private TradeWrapper mTradeWrapperData;
    private TradeRequest mTradeRequest = new TradeRequest();

    /**
     * Stores the type in the arguments; onCreate reads it back with getArguments, so the fragment
     * must be built through this factory.
     */
    public static MyOrderFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        MyOrderFragment fragment = new MyOrderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getArguments().getInt(KEY_TYPE);
        // The cast requires the fragment to be hosted by MyOrderActivity; any other host throws
        // ClassCastException here.
        mMyOrderActivity = (MyOrderActivity) getActivity();
        // Loaded before the view exists so onViewCreated can choose between the list and the empty
        // layout.
        mTradeWrapperData = mMyOrderActivity.getTradeWrapperData(mType);
        // dip2px converts the 60dp size and 7dp margin into pixels for the current screen density.
        mLayoutParams = new LinearLayout.LayoutParams(MeasureUtil.dip2px(60), MeasureUtil.dip2px(60));
        mLayoutParams.setMargins(0, 0, MeasureUtil.dip2px(7), 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_order, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mToRefreshRecyclerView = ((PullToRefreshRecyclerView) view.findViewById(R.id.recyclerView));
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.order_empty_layout);
        mBtnGoHome = (IhaveuTextView) view.findViewById(R.id.btnGoHome);
        mBtnGoHome.setOnClickListener(this);
        // A null or empty trade list shows the empty layout with its home button instead of the
        // list.
        if (mTradeWrapperData.getTrades() != null && mTradeWrapperData.getTrades().size() > 0) {
            showList();
        } else {
            showEmpty();
        }
        // Footer shown while the next page loads, with its text and padding set before it is
        // attached.
        DefaultLoadMoreView loadMoreView = new DefaultLoadMoreView(getActivity(), mToRefreshRecyclerView.getRecyclerView());
        loadMoreView.setLoadmoreString("加载更多...");
        loadMoreView.setLoadMorePadding(100);
        mToRefreshRecyclerView.setLoadMoreFooter(loadMoreView);
        // Pull-to-refresh swiping is turned off, so the only way new data arrives is the load-more
        // footer.
        mToRefreshRecyclerView.setSwipeEnable(false);
        mToRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mOrderAdapter = new OrderAdapter();
        mToRefreshRecyclerView.setAdapter(mOrderAdapter);
        mToRefreshRecyclerView.setPagingableListener(new PullToRefreshRecyclerView.PagingableListener() {
            @Override
            public void onLoadMoreItems() {
                // Raised before the request so the call asks for the next page; with page 1 loaded
                // it requests page 2.
                mPage++;
                //加载下一页数据
                mTradeRequest.loadTradeData(mType, mPage, new IModelResponse<TradeWrapper>() {
                    @Override
                    public void onSuccess(TradeWrapper model, ArrayList<TradeWrapper> list) {
                        // New trades go onto the end of the shared list, then the adapter redraws
                        // and the footer is re-evaluated.
                        mTradeWrapperData.getTrades().addAll(model.getTrades());
                        mOrderAdapter.notifyDataSetChanged();
                        ifShowMore();
                    }

                    @Override
                    public void onError(String msg) {
                        // Undoing the increment makes the next scroll to the end retry the same
                        // page.
                        mPage--;
                        ifShowMore();
                    }
                });
            }
        });
        // Run once at setup so the footer reflects whether the first page could be followed by
        // more.
        ifShowMore();
    }

    /**
     * Shows the list and hides the empty layout; showEmpty does the reverse.
     */
    public void showList() {
        mToRefreshRecyclerView.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
    }

    public void showEmpty() {
        mToRefreshRecyclerView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Assumes ten trades per page: more may exist only if the held count reaches mPage times ten.
     * With mPage 2, 20 trades pass true as the first argument to onFinishLoading and 17 trades
     * pass false.
     */
    private void ifShowMore() {
        if (mTradeWrapperData != null && mTradeWrapperData.getTrades() != null && mTradeWrapperData.getTrades().size() >= mPage * 10) {
            mToRefreshRecyclerView.onFinishLoading(true, false);
        } else {
            mToRefreshRecyclerView.onFinishLoading(false, false);
        }
    }

    /**
     * Builds a fresh popup on every call with delivery preselected, dims the activity to 0.4 alpha
     * while it is open, and hands the row's trade id and payment price to createTrade when the
     * re-pay button is pressed.
     */
    private void showRePayPop(final int tradeId, final int money) {
        LayoutInflater layoutInflater = LayoutInflater.from(mMyOrderActivity);
        View rePayPopView = layoutInflater.inflate(R.layout.activity_submit_order_repay_popup_window, null);
        mXBack = (ImageView) rePayPopView.findViewById(R.id.btnBack);
        mDeliveryCircle = (ImageView) rePayPopView.findViewById(R.id.deliveryCircle);
        mAliCircle = (ImageView) rePayPopView.findViewById(R.id.aliCircle);
        mUnionCircle = (ImageView) rePayPopView.findViewById(R.id.unionCircle);
        mRePayBtn = (IhaveuTextView) rePayPopView.findViewById(R.id.rePayBtn);

        rePayPopView.findViewById(R.id.deliveryWayPop).setOnClickListener(this);
        rePayPopView.findViewById(R.id.aliWayPop).setOnClickListener(this);
        rePayPopView.findViewById(R.id.unionWayPop).setOnClickListener(this);

        initRePayPopCircle();
        // Preselecting delivery means createTrade always has a method chosen even if the user
        // presses re-pay at once.
        clickRePayPopDelivery();

        final PopupWindow popupWindow = UGPopConfig.getDefaultPopupWindow(rePayPopView);
        // The list view only anchors the window; Gravity.BOTTOM places the popup at the bottom of
        // the screen.
        popupWindow.showAtLocation(mToRefreshRecyclerView, Gravity.BOTTOM, 0, 0);
        UGPopConfig.setbackgroundAlpha(mMyOrderActivity, 0.4f);

        // Restoring full alpha on dismiss covers every way the popup can close, including the back
        // arrow below.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                UGPopConfig.setbackgroundAlpha(mMyOrderActivity, 1.0f);
            }
        });
        mXBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        mRePayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createTrade(tradeId, money);
            }
        });
    }

    /**
     * Shows every option unchecked and clears all three flags; each click method starts from this
     * state.
     */
    private void initRePayPopCircle() {
        mDeliveryCircle.setImageResource(R.drawable.tip_uncheck_circle);
        mAliCircle.setImageResource(R.drawable.tip_uncheck_circle);
        mUnionCircle.setImageResource(R.drawable.tip_uncheck_circle);
        isClickUnion = false;
        isClickAli = false;
        isClickDelivery = false;
    }

    /**
     * Clears all options first, then marks delivery, leaving it as the single selected method.
     */
    private void clickRePayPopDelivery() {
        initRePayPopCircle();
        mDeliveryCircle.setImageResource(R.drawable.tip_check_circle);
        isClickDelivery = true;
    }

    private void clickRePayPopAli() {
        initRePayPopCircle();
        mAliCircle.setImageResource(R.drawable.tip_check_circle);
        isClickAli = true;
    }

    private void clickRePayPopUnion() {
        initRePayPopCircle();
        mUnionCircle.setImageResource(R.drawable.tip_check_circle);
        isClickUnion = true;
    }

    /**
     * Tries the flags in the order delivery, Alipay, union. Delivery calls createDeliveryTrade;
     * Alipay calls checkoutTrade with the "alipay_wallet" channel and pays with the returned order
     * string; the loading indicator is hidden on each completion path shown below.
     */
    public void createTrade(final int tradeId, final int money) {
        showHandleLoading();
        if (isClickDelivery) {
            //DEFAULT_DELIVERY
            mTradeRequest.createDeliveryTrade(tradeId, null, new IModelResponse<TradeItem>() {
                @Override
                public void onSuccess(TradeItem model, ArrayList<TradeItem> list) {
                    Bundle bundle = new Bundle();
                    // Tells SubmitOrderSuccessActivity which payment method produced this success.
                    bundle.putString("KEY_CHOOSE_STATE", "VALUE_CHOOSE_DELIVERY");
                    ChangeActivity.changeActivity(mMyOrderActivity, bundle, SubmitOrderSuccessActivity.class);
                    hideHandleLoading();
                    // The host order activity is closed after moving to the success screen, so
                    // going back does not land on the old list.
                    getActivity().finish();
                }

                @Override
                public void onError(String msg) {
                    hideHandleLoading();
                    MeasureToast.showToast("支付失败");
                }
            });
        } else if (isClickAli) {
            //ALIPAY_WALLET
            mTradeRequest.checkoutTrade(tradeId, "alipay_wallet", new UtilVolley.JsonResponse() {
                @Override
                public void onSuccess(JSONObject response, JSONArray responseArray) {
                    try {
                        // The server response's "url" string is passed to PayTask.pay as the
                        // Alipay order information.
                        final String data = response.getString("url");
                        // PayTask.pay blocks until the Alipay flow returns, so it runs on its own
                        // thread and the result is passed back through mHandler.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(mMyOrderActivity);
                                // The second argument asks the Alipay SDK to show its own loading
                                // view while the call blocks.
                                String result = alipay.pay(data, true);
                                Message msg = new Message();
                                msg.what = MESSAGE_WHAT_ALI;
                                msg.obj = result;
                                // The trade id travels in arg1 and the amount in arg2 so the
                                // handler can query the trade and fill the next screen without
                                // other state.
                                msg.arg1 = tradeId;
                                msg.arg2 = money;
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
                    hideHandleLoading();
                    MeasureToast.showToast("支付失败");
                }
            });
        } else if (isClickUnion) {
            //UN_PAY
            //未完成
        }
    }

    @Override
    public void onClick(View view) {
        // Each popup row only changes the selected payment method; nothing is sent until the
        // re-pay button is pressed.
        switch (view.getId()) {
            case R.id.deliveryWayPop://配送到家
                clickRePayPopDelivery();
                break;
            case R.id.aliWayPop://支付宝
                clickRePayPopAli();
                break;
            case R.id.unionWayPop://银联
                clickRePayPopUnion();
                break;
            case R.id.btnGoHome:
                // CLEAR_TOP with MainActivity lets the empty-state button return to the home
                // screen already on the back stack rather than stacking a new one.
                ChangeActivity.changeActivity(mMyOrderActivity, null, MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;

        }
    }

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the fragment, and the Alipay result is processed there rather than on the worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_ALI: {
                    String resultStr = (String) msg.obj;
                    final int money = msg.arg2;
                    final int id = msg.arg1;
                    //判断支付宝是否支付成功
                    mTradeRequest.queryAliPat(msg.arg1, new IModelResponse<TradeItem>() {
                        @Override
                        public void onSuccess(TradeItem model, ArrayList<TradeItem> list) {
                            //支付成功，跳转到支付成功
                            Bundle bundle = new Bundle();
                            // Success state plus the amount lets the success screen show the sum
                            // paid by Alipay.
                            bundle.putString("KEY_CHOOSE_STATE", "VALUE_CHOOSE_ALI");
                            bundle.putString("KEY_PAY_MONEY", "" + money);
                            ChangeActivity.changeActivity(mMyOrderActivity, bundle, SubmitOrderSuccessActivity.class);
                            hideHandleLoading();
                            getActivity().finish();
                        }

                        @Override
                        public void onError(String msg) {
                            // Failure opens the same screen in pay-fail state with the trade id
                            // and amount, for a result under REQUEST_FROM_PAY_PAIL; the host
                            // activity is left open here.
                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_CHOOSE_STATE", "VALUE_CHOOSE_PAY_FAIL");
                            bundle.putInt("KEY_TRADE_ID", id);
                            bundle.putString("KEY_PAY_MONEY", "" + money);
                            ChangeActivity.changeActivityForResult(mMyOrderActivity,
                                    bundle,
                                    SubmitOrderSuccessActivity.class,
                                    REQUEST_FROM_PAY_PAIL);
                            hideHandleLoading();
                        }
                    });

                }
            }
        }
    };

    /**
     * Binds each trade from the shared list to a row whose status text, buttons and product area
     * depend on that trade's fields.
     */
    public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mMyOrderActivity).inflate(R.layout.fragment_my_order_item, parent, false);
            return new OrderHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final TradeItem model = mTradeWrapperData.getTrades().get(position);
            final OrderHolder mHolder = (OrderHolder) holder;
            // A value shaped like "YYYY-MM-DDThh:mm:ss+08:00" is shown as "YYYY-MM-DD hh:mm:ss";
            // any other offset stays in the text.
            mHolder.mCreateOrderTime.setText("下单时间: " + model.getCreated_at().replace("T", " ").replace("+08:00", ""));
            // Holders are recycled, so both buttons are made visible again here and each status
            // branch hides the ones it does not need.
            mHolder.mBlackBtnText.setVisibility(View.VISIBLE);
            mHolder.mRedBtnText.setVisibility(View.VISIBLE);
            // Only "pay" status offers cancel and re-pay; the other branches set other buttons or
            // hide them.
            if (model.getStatus().equals("pay")) {
                mHolder.mStatus.setText("等待付款");
                mHolder.mBlackBtnText.setText("取消订单");
                mHolder.mRedBtnText.setText("立即付款");
                //订单为等待付款状态,可以取消订单
                mHolder.mBlackBtnText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling asks for confirmation first; the negative button's handler
                        // does nothing, so the dialog just closes.
                        Util.alert(mMyOrderActivity, null, "是否取消订单?", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showHandleLoading();
                                mTradeRequest.cancelTrade(model.getId(), new IModelResponse<TradeItem>() {
                                    @Override
                                    public void onSuccess(TradeItem model, ArrayList<TradeItem> list) {
                                        hideHandleLoading();
                                        Bundle bundle = new Bundle();
                                        // After a successful cancel, MyOrderActivity is reopened
                                        // with CLEAR_TOP on the all-orders tab.
                                        bundle.putInt(KEY_TYPE, MyOrderActivity.TYPE_ALL);
                                        ChangeActivity.changeActivity(mMyOrderActivity, bundle, MyOrderActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        hideHandleLoading();
                                        MeasureToast.showToast("取消失败");
                                    }
                                });
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                    }
                });

                // Re-pay passes this trade's id and payment price into the popup, which later
                // hands them to createTrade.
                mHolder.mRedBtnText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //弹出选择层
                        showRePayPop(model.getId(), model.getPayment_price());
                    }
                });
            } else if (model.getStatus().equals("audit") ||
                    model.getStatus().equals("prepare") ||
                    model.getStatus().equals("ship")) {
                // Audit, prepare and ship all show as awaiting shipment, with no buttons.
                mHolder.mStatus.setText("等待发货");
                mHolder.mBlackBtnText.setVisibility(View.GONE);
                mHolder.mRedBtnText.setVisibility(View.GONE);
            } else if (model.getStatus().equals("receive")) {
                // Pickup and offline orders have no logistics to show, so only the confirm-receipt
                // button stays visible.
                if (model.getDelivery_service().equals("pickup") ||
                        model.getDelivery_service().equals("offline")) {//自提
                    mHolder.mBlackBtnText.setVisibility(View.GONE);
                }
                mHolder.mStatus.setText("等待收货");
                mHolder.mBlackBtnText.setText("查看物流");
                mHolder.mRedBtnText.setText("确认收货");

                // The logistics button sends the order id, carrier name and tracking number to
                // ExpressActivity.
                mHolder.mBlackBtnText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(sKEY_ORDER_ID, model.getId());
                        bundle.putString(sKEY_DELIVERY_NAME, model.getDelivery_service_zh());
                        bundle.putString(sKEY_DELIVERY_NUMBER, model.getDelivery_identifier());
                        ChangeActivity.changeActivity(mMyOrderActivity, bundle, ExpressActivity.class);
                    }
                });
                //确认收货走接口变更状态
                mHolder.mRedBtnText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showHandleLoading();
                        // A successful confirm opens the trade details using the id of the trade
                        // returned by the server.
                        mTradeRequest.receive(model.getId(), new IModelResponse<TradeItem>() {
                            @Override
                            public void onSuccess(TradeItem model, ArrayList<TradeItem> list) {
                                hideHandleLoading();
                                ChangeToTradeDetails(model.getId());
                            }

                            @Override
                            public void onError(String msg) {
                                hideHandleLoading();
                                MeasureToast.showToast("收货失败");
                            }
                        });
                    }
                });
            } else if (model.getStatus().equals("complete")) {
                // Complete, cancel and frozen or freezed statuses only change the status text and
                // hide both buttons.
                mHolder.mStatus.setText("已完成");
                mHolder.mBlackBtnText.setVisibility(View.GONE);
                mHolder.mRedBtnText.setVisibility(View.GONE);
            } else if (model.getStatus().equals("cancel")) {
                mHolder.mStatus.setText("交易关闭");
                mHolder.mBlackBtnText.setVisibility(View.GONE);
                mHolder.mRedBtnText.setVisibility(View.GONE);
            } else if (model.getStatus().equals("frozen") ||
                    model.getStatus().equals("freezed")) {
                mHolder.mStatus.setText("已冻结");
                mHolder.mBlackBtnText.setVisibility(View.GONE);
                mHolder.mRedBtnText.setVisibility(View.GONE);
            } else {//订单过期
                // Any status not matched above is shown as expired.
                mHolder.mStatus.setText("订单过期");
                mHolder.mBlackBtnText.setVisibility(View.GONE);
                mHolder.mRedBtnText.setVisibility(View.GONE);
            }


            // All three product areas are hidden first because a recycled holder may still show
            // the previous row's layout.
            mHolder.mOneOrderLayout.setVisibility(View.GONE);
            mHolder.mSomeOrderLayout.setVisibility(View.GONE);
            mHolder.mSomeOrderMoreText.setVisibility(View.GONE);

            // The thumbnail strip is rebuilt from empty and holds at most five images; reaching
            // index 5 shows the "more" text instead. With 7 units there are 5 images plus the
            // text; with 5 units there are 5 images and no text.
            if (model.getUnits().size() > 1) {
                mHolder.mSomeOrderLayout.setVisibility(View.VISIBLE);
                mHolder.mSomeOrderInnerLayout.removeAllViews();
                for (int i = 0; i < model.getUnits().size(); i++) {
                    if (i == 5) {//超出5个,显示省略号
                        mHolder.mSomeOrderMoreText.setVisibility(View.VISIBLE);
                        break;
                    }
                    NetworkImageView imageView = new NetworkImageView(mMyOrderActivity);
                    imageView.setLayoutParams(mLayoutParams);
                    imageView.setBackgroundColor(ContextCompat.getColor(mMyOrderActivity, R.color.bgGray));
                    // Each thumbnail loads the product's main picture at size 200 through the
                    // shared Volley image loader.
                    imageView.setImageUrl(ImageHelper.getFullImageUrl(model.getUnits().get(i).getItem().getProduct().getMajor_pic(), 200), BaseApplication.getVolleyImageLoader());
                    mHolder.mSomeOrderInnerLayout.addView(imageView);
                }
                // Tapping anywhere on a multi-item row opens that trade's details.
                mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChangeToTradeDetails(model.getId());
                    }
                });
            } else if (model.getUnits().size() == 1) {
                //显示单个
                mHolder.mOneOrderLayout.setVisibility(View.VISIBLE);
                // A single-item row shows that product's picture, name, color and size.
                mHolder.mOneImage.setImageUrl(ImageHelper.getFullImageUrl(model.getUnits().get(0).getItem().getProduct().getMajor_pic(), 200), BaseApplication.getVolleyImageLoader());
                mHolder.mName.setText(model.getUnits().get(0).getItem().getProduct().getName());
                // Blank text is set when the color or size is not valid so a recycled row does not
                // keep the previous trade's values.
                if (MeasureTextUtil.isValidText(model.getUnits().get(0).getItem().getProduct().getColor_name())) {
                    mHolder.mColor.setText(model.getUnits().get(0).getItem().getProduct().getColor_name());
                } else {
                    mHolder.mColor.setText("");
                }
                if (MeasureTextUtil.isValidText(model.getUnits().get(0).getItem().getMeasure())) {
                    mHolder.mSize.setText(model.getUnits().get(0).getItem().getMeasure());
                } else {
                    mHolder.mSize.setText("");
                }

                mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChangeToTradeDetails(model.getId());
                    }
                });
            } else {
                //数据错误,交易或者商品数据为空
                mHolder.mOneOrderLayout.setVisibility(View.VISIBLE);
                // A trade with no units shows the single-item layout with blank text, and tapping
                // it only shows an error toast.
                mHolder.mName.setText("");
                mHolder.mColor.setText("");
                mHolder.mSize.setText("");

                mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MeasureToast.showToast("订单或商品数据错误");
                    }
                });

            }
            // The price line is set for every status and unit count.
            mHolder.mPrice.setText("总额:  ￥" + model.getPayment_price());
        }

        /**
         * Opens TradeDetailsActivity for a result under REQUEST_FROM_TRADE_DETAILS, passing the
         * trade id under KEY_TRADE_ID.
         */
        private void ChangeToTradeDetails(int id) {
            Bundle bundle = new Bundle();
            bundle.putInt("KEY_TRADE_ID", id);
            ChangeActivity.changeActivityForResult(mMyOrderActivity,
                    bundle,
                    TradeDetailsActivity.class,
                    REQUEST_FROM_TRADE_DETAILS);
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the shared list, so trades appended by load-more show
            // up after notifyDataSetChanged.
            return mTradeWrapperData.getTrades().size();
        }

        public class OrderHolder extends RecyclerView.ViewHolder {
            IhaveuTextView mCreateOrderTime;
            IhaveuTextView mStatus;
            RelativeLayout mOneOrderLayout;
            NetworkImageView mOneImage;
            IhaveuTextView mName;
            IhaveuTextView mColor;
            IhaveuTextView mSize;
            RelativeLayout mSomeOrderLayout;
            LinearLayout mSomeOrderInnerLayout;
            IhaveuTextView mSomeOrderMoreText;
            IhaveuTextView mPrice;
            IhaveuTextView mRedBtnText;
            IhaveuTextView mBlackBtnText;

            /**
             * Looks up all row views once, so onBindViewHolder only sets their content and
             * listeners.
             */
            public OrderHolder(View itemView) {
                super(itemView);
                mCreateOrderTime = ((IhaveuTextView) itemView.findViewById(R.id.createOrderTime));
                mStatus = ((IhaveuTextView) itemView.findViewById(R.id.status));
                mOneOrderLayout = ((RelativeLayout) itemView.findViewById(R.id.oneOrderLayout));
                mOneImage = ((NetworkImageView) itemView.findViewById(R.id.image));
                mName = ((IhaveuTextView) itemView.findViewById(R.id.name));
                mColor = ((IhaveuTextView) itemView.findViewById(R.id.color));
                mSize = ((IhaveuTextView) itemView.findViewById(R.id.size));
                mSomeOrderLayout = (RelativeLayout) itemView.findViewById(R.id.someOrderLayout);

                mSomeOrderInnerLayout = (LinearLayout) itemView.findViewById(R.id.someOrderInnerLayout);
                mSomeOrderMoreText = (IhaveuTextView) itemView.findViewById(R.id.someOrderMoreText);

                mPrice = ((IhaveuTextView) itemView.findViewById(R.id.price));
                mRedBtnText = (IhaveuTextView) itemView.findViewById(R.id.btnSure);
                mBlackBtnText = (IhaveuTextView) itemView.findViewById(R.id.btnLeft);
            }
        }
    }
}
