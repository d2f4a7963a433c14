/*
 * Shows one tab of the user's order list. onCreate reads the tab type from the arguments and takes
 * that tab's TradeWrapper from the hosting MyOrderActivity, and onViewCreated then connects a
 * vertical RecyclerView to the inner OrderAdapter. For each trade, the adapter maps the status
 * string to a label and either two action buttons or none. An unpaid trade can be cancelled
 * through TradeRequest after a confirm dialog, which then relaunches MyOrderActivity on the
 * all-orders tab. A trade awaiting receipt can open ExpressActivity or confirm receipt. The
 * product area shows either one product's details or a row of up to five thumbnails.
 */
package com.jalsano.app.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.jalsano.app.R;
import com.jalsano.app.activities.ExpressActivity;
import com.jalsano.app.activities.MyOrderActivity;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.data.TradeItem;
import com.jalsano.app.data.TradeWrapper;
import com.jalsano.app.datarequest.TradeRequest;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.mvpmodels.TradeUnit;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

public class MyOrderFragmentExtra extends BaseFragment {

    /**
     * Argument key for the tab type. The cancel flow reuses the same key when it relaunches
     * MyOrderActivity.
     */
    public static final String KEY_TYPE = "KEY_TYPE";

    /**
     * One request object shared by the cancel and receive calls of every row.
     */
    private TradeRequest mTradeRequest = new TradeRequest();
    /**
     * The wrapper belongs to the activity. getItemCount and every bind read its trades list again,
     * so the list's contents at layout time decide what is shown.
     */
    private TradeWrapper mTradeWrapperData;
    private int mType;

    /**
     * One params object is shared by every thumbnail: a 60dp square with a 7dp gap on the right.
     */
    private LinearLayout.LayoutParams mLayoutParams;
    private MyOrderActivity mMyOrderActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments carrying KEY_TYPE, as set by newInstance. Without them getArguments()
        // is null and this line throws.
        mType = getArguments().getInt(KEY_TYPE);
        // The host must be a MyOrderActivity, because the cast throws for any other activity.
        mMyOrderActivity = (MyOrderActivity) getActivity();
        mTradeWrapperData = mMyOrderActivity.getTradeWrapperData(mType);
        mLayoutParams = new LinearLayout.LayoutParams(MeasureUtil.dip2px(60), MeasureUtil.dip2px(60));
        mLayoutParams.setMargins(0, 0, MeasureUtil.dip2px(7), 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_ attributes on the layout's root are not
        // applied.
        return inflater.inflate(R.layout.fragment_my_order_extra, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The default LinearLayoutManager stacks the rows vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(mMyOrderActivity));
        OrderAdapter orderAdapter = new OrderAdapter();
        recyclerView.setAdapter(orderAdapter);
    }

    public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mMyOrderActivity).inflate(R.layout.fragment_my_order_item, parent, false);
            return new OrderHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // position indexes the same trades list that getItemCount measures.
            final TradeItem model = mTradeWrapperData.getTrades().get(position);
            OrderHolder mHolder = (OrderHolder) holder;
            // Replaces the 'T' date/time separator with a space and drops only the exact "+08:00"
            // suffix. A timestamp with any other offset keeps its suffix.
            mHolder.mCreateOrderTime.setText("下单时间: " + model.getCreated_at().replace("T", " ").replace("+08:00", ""));
            // Both buttons are made visible again because a recycled holder may still have them
            // GONE from an earlier row's status.
            mHolder.mBlackBtnText.setVisibility(View.VISIBLE);
            mHolder.mRedBtnText.setVisibility(View.VISIBLE);
            // The status must be non-null, since equals is called on it. Each branch sets the
            // label and either sets both buttons' text and listeners or hides both.
            if (model.getStatus().equals("pay")) {
                mHolder.mStatus.setText("等待付款");
                mHolder.mBlackBtnText.setText("取消订单");
                mHolder.mRedBtnText.setText("立即付款");
                mHolder.mBlackBtnText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm dialog. The negative listener does nothing beyond closing it.
                        Util.alert(mMyOrderActivity, null, "是否取消订单?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The loading indicator is shown before the request and hidden in
                                // both callbacks.
                                showHandleLoading();
                                mTradeRequest.cancelTrade(model.getId(), new IModelResponse<TradeItem>() {
                                    @Override
                                    public void onSuccess(TradeItem model, ArrayList<TradeItem> list) {
                                        hideHandleLoading();
                                        Bundle bundle = new Bundle();
                                        // On success, MyOrderActivity is started again on the
                                        // all-orders tab so the lists are rebuilt from fresh data.
                                        bundle.putInt(MyOrderFragmentExtra.KEY_TYPE, MyOrderActivity.TYPE_ALL);
                                        ChangeActivity.changeActivity(mMyOrderActivity, bundle, MyOrderActivity.class);
                                    }

                                    @Override
                                    public void onError(String msg) {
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
                mHolder.mRedBtnText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else if (model.getStatus().equals("audit") || model.getStatus().equals("prepare") || model.getStatus().equals("ship")) {
                // The statuses audit, prepare and ship share this awaiting-shipment label, with no
                // buttons.
                mHolder.mStatus.setText("等待发货");
                mHolder.mBlackBtnText.setVisibility(View.GONE);
                mHolder.mRedBtnText.setVisibility(View.GONE);
            } else if (model.getStatus().equals("receive")) {
                mHolder.mStatus.setText("等待收货");
                // For trades awaiting receipt, the left button opens the logistics screen and the
                // right button confirms receipt.
                mHolder.mBlackBtnText.setText("查看物流");
                mHolder.mRedBtnText.setText("确认收货");
                mHolder.mBlackBtnText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChangeActivity.changeActivity(mMyOrderActivity, null, ExpressActivity.class);
                    }
                });
                mHolder.mRedBtnText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike cancel, receive has no confirm dialog. A failure hides the
                        // loading indicator and shows a toast.
                        showHandleLoading();
                        mTradeRequest.receive(model.getId(), new IModelResponse<TradeItem>() {
                            @Override
                            public void onSuccess(TradeItem model, ArrayList<TradeItem> list) {
                                hideHandleLoading();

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
                // The complete, cancel and frozen states each set only a label and hide both
                // buttons.
                mHolder.mStatus.setText("已完成");
                mHolder.mBlackBtnText.setVisibility(View.GONE);
                mHolder.mRedBtnText.setVisibility(View.GONE);
            } else if (model.getStatus().equals("cancel")) {
                mHolder.mStatus.setText("交易关闭");
                mHolder.mBlackBtnText.setVisibility(View.GONE);
                mHolder.mRedBtnText.setVisibility(View.GONE);
            } else if (model.getStatus().equals("frozen")) {
                mHolder.mStatus.setText("已冻结");
                mHolder.mBlackBtnText.setVisibility(View.GONE);
                mHolder.mRedBtnText.setVisibility(View.GONE);
            }
            // Both product areas and the "more" marker start hidden on every bind, so only the
            // branch below shows one of them.
            mHolder.mOneOrderLayout.setVisibility(View.GONE);
            mHolder.mSomeOrderLayout.setVisibility(View.GONE);
            mHolder.mSomeOrderMoreText.setVisibility(View.GONE);
            // Trades with more than one unit get the thumbnail row. Any other count takes the
            // single-product branch.
            if (model.getUnits().size() > 1) {
                mHolder.mSomeOrderLayout.setVisibility(View.VISIBLE);
                // recycled holders still carry the images of the previous order
                mHolder.mSomeOrderInnerLayout.removeAllViews();
                for (int i = 0; i < model.getUnits().size(); i++) {
                    // Caps the row at five images. With 7 units, images 0 to 4 are added, then at
                    // i == 5 the marker is shown and the loop stops. With exactly 5 units, the
                    // loop ends without the marker.
                    if (i == 5) {
                        mHolder.mSomeOrderMoreText.setVisibility(View.VISIBLE);
                        break;
                    }
                    // A new NetworkImageView is built on each bind. The gray background shows
                    // until Volley delivers the image.
                    NetworkImageView imageView = new NetworkImageView(mMyOrderActivity);
                    imageView.setLayoutParams(mLayoutParams);
                    imageView.setBackgroundColor(ContextCompat.getColor(mMyOrderActivity, R.color.bgGray));
                    imageView.setImageUrl(ImageHelper.getFullImageUrl(model.getUnits().get(i).getItem().getProduct().getMajor_pic(), 200), BaseApplication.getVolleyImageLoader());
                    mHolder.mSomeOrderInnerLayout.addView(imageView);
                }
            } else {
                // Reads units.get(0), so this branch needs at least one unit.
                mHolder.mOneOrderLayout.setVisibility(View.VISIBLE);
                mHolder.mOneImage.setImageUrl(ImageHelper.getFullImageUrl(model.getUnits().get(0).getItem().getProduct().getMajor_pic(), 200), BaseApplication.getVolleyImageLoader());
                mHolder.mName.setText(model.getUnits().get(0).getItem().getProduct().getName());
                // Color and size are set to "" when invalid, so a recycled holder does not keep
                // the previous trade's text.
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
            }
            // Shows the trade's payment price after the total-amount prefix.
            mHolder.mPrice.setText("总额:  ￥" + model.getPayment_price());
            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count is the size of the wrapper's trades list.
            return mTradeWrapperData.getTrades().size();
        }

        /**
         * Holds one row's views so each bind skips findViewById.
         */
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

            public OrderHolder(View itemView) {
                super(itemView);
                mCreateOrderTime = (IhaveuTextView) itemView.findViewById(R.id.createOrderTime);
                mStatus = (IhaveuTextView) itemView.findViewById(R.id.status);
                mOneOrderLayout = (RelativeLayout) itemView.findViewById(R.id.oneOrderLayout);
                mOneImage = (NetworkImageView) itemView.findViewById(R.id.image);
                mName = (IhaveuTextView) itemView.findViewById(R.id.name);
                mColor = (IhaveuTextView) itemView.findViewById(R.id.color);
                mSize = (IhaveuTextView) itemView.findViewById(R.id.size);
                mSomeOrderLayout = (RelativeLayout) itemView.findViewById(R.id.someOrderLayout);
                mSomeOrderInnerLayout = (LinearLayout) itemView.findViewById(R.id.someOrderInnerLayout);
                mSomeOrderMoreText = (IhaveuTextView) itemView.findViewById(R.id.someOrderMoreText);
                mPrice = (IhaveuTextView) itemView.findViewById(R.id.price);
                // The red button is btnSure and the black button is btnLeft. The status branches
                // use the black button for cancel and logistics, and the red button for pay and
                // receipt.
                mRedBtnText = (IhaveuTextView) itemView.findViewById(R.id.btnSure);
                mBlackBtnText = (IhaveuTextView) itemView.findViewById(R.id.btnLeft);
            }
        }
    }


    /**
     * Factory that stores the tab type in the arguments, where onCreate reads it back.
     */
    public static MyOrderFragmentExtra newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        MyOrderFragmentExtra fragment = new MyOrderFragmentExtra();
        fragment.setArguments(bundle);
        return fragment;
    }
}
