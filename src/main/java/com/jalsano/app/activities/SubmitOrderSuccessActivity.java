/*
 * Shows the result screen after an order is submitted or paid. The state, amount and trade id
 * arrive in a bundle under "KEY_BUNDLE", and the state picks one of three layouts: cash on
 * delivery, paid by Alipay/UnionPay, or payment failed. In the two success states the buttons lead
 * home or to the order list. In the failed state the right button opens a re-pay popup, and a
 * successful retry finishes this screen and reopens it in a success state. mChoose, mPayMoney and
 * mPayId are set once in onCreate and then read by the click handlers, the network callbacks and
 * mHandler.
 */
package com.jalsano.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.jalsano.app.R;
import com.jalsano.app.data.TradeItem;
import com.jalsano.app.datarequest.TradeRequest;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.UGPopConfig;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderSuccessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The value stored under this key should be one of VALUE_CHOOSE_DELIVERY, VALUE_CHOOSE_ALI or
     * VALUE_CHOOSE_PAY_FAIL; any other string leaves the layout's default texts and image
     * untouched.
     */
    public static final String KEY_CHOOSE_STATE = "KEY_CHOOSE_STATE";//选择了哪一项
    public static final String VALUE_CHOOSE_DELIVERY = "VALUE_CHOOSE_DELIVERY";
    public static final String VALUE_CHOOSE_ALI = "VALUE_CHOOSE_ALI";
    public static final String KEY_PAY_MONEY = "KEY_PAY_MONEY";//支付的金额
    public static final String VALUE_CHOOSE_PAY_FAIL = "VALUE_CHOOSE_PAY_FAIL";
    public static final String KEY_TRADE_MONEY = "KEY_TRADE_MONEY";
    /**
     * Read with getInt, so a bundle without this key yields a trade id of 0.
     */
    public static final String KEY_TRADE_ID = "KEY_TRADE_ID";

    /**
     * Set in onCreate and used as the context for screen switches, the popup and PayTask from
     * within callbacks.
     */
    private SubmitOrderSuccessActivity mContext;
    private IhaveuTextView mTypeView, mTipView, mLeftView, mRightView, mPhoneView;
    private ImageView mImageView;
    private String mChoose;
    private String mPayMoney = null;
    private int mPayId;
    /**
     * One request object serves the delivery retry, the Alipay checkout and the post-payment
     * query.
     */
    private TradeRequest mTradeRequest = new TradeRequest();

    private static final int mImgDelivery = R.drawable.img_type_delivery_success; //此次为 货到付款
    private static final String mTypeDeliveryStr = "货到付款请求已提交"; //此为 货到付款
    private static final String mTipDeliveryStr = "优众客服将尽快联系您确认订单信息"; //此为货到付款


    /**
     * Identifies the Message that the payment thread posts with the Alipay SDK result.
     */
    public static final int MESSAGE_WHAT_ALI = 100;

    /**
     * Built with no Looper argument while the activity is constructed, so it handles messages on
     * the main thread, where it can start activities and hide the loading view.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_ALI:
                    // 支付宝SDK返回的支付结果
                    final String result = (String) msg.obj;
                    // arg1 carries the trade id; the amount shown on the success screen is this
                    // screen's own amount string, which may be missing or have a fractional part.
                    int payId = msg.arg1;

                    // The screen shown next depends only on this server query for the trade id,
                    // not on the contents of result.
                    mTradeRequest.queryAliPat(payId, new IModelResponse<TradeItem>() {
                        @Override
                        public void onSuccess(TradeItem model, ArrayList<TradeItem> list) {
                            // Reopens this screen in the paid state and finishes the failed one,
                            // so the failure page does not remain in the back stack.
                            Bundle extras = new Bundle();
                            extras.putString(KEY_CHOOSE_STATE, VALUE_CHOOSE_ALI);//支付宝或者银联成功
                            extras.putString(KEY_PAY_MONEY, mPayMoney);
                            ChangeActivity.changeActivity(mContext, extras,
                                    SubmitOrderSuccessActivity.class);
                            hideHandleLoading();
                            finish();
                        }

                        @Override
                        public void onError(String msg) {
                            // On error the user stays on the failed screen and can tap re-pay
                            // again.
                            MeasureToast.showToast("支付失败");
                            hideHandleLoading();
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order_success);
        mContext = this;

        initToolbar();
        mToolbarHelper.hideRightBtn();
        // Hiding the back arrow matches onBackPressed below, so the buttons are the only way to
        // leave.
        mToolbarHelper.hideBackArrow();

        //设置获取相关的值
        try {
            // All three values come from the same bundle; any exception, such as a missing bundle,
            // is swallowed and leaves the defaults null, null and 0. For example, a bundle holding
            // only the state VALUE_CHOOSE_ALI and the amount "99.00" gives mPayId = 0.
            mChoose = getIntent().getBundleExtra("KEY_BUNDLE")
                    .getString(KEY_CHOOSE_STATE);
            mPayMoney = getIntent().getBundleExtra("KEY_BUNDLE")
                    .getString(KEY_PAY_MONEY);
            mPayId = getIntent().getBundleExtra("KEY_BUNDLE")
                    .getInt(KEY_TRADE_ID);

        } catch (Exception e) {
        }

        mTypeView = (IhaveuTextView) findViewById(R.id.type);
        mTipView = (IhaveuTextView) findViewById(R.id.tip);
        mLeftView = (IhaveuTextView) findViewById(R.id.leftBtn);
        mLeftView.setOnClickListener(this);
        mRightView = (IhaveuTextView) findViewById(R.id.rightBtn);
        mRightView.setOnClickListener(this);
        mPhoneView = (IhaveuTextView) findViewById(R.id.phone);
        mImageView = (ImageView) findViewById(R.id.image);

        // Default labels for both success states; the failed branch below relabels these buttons.
        mLeftView.setText("回到首页");
        mRightView.setText("查看订单");

        mPhoneView.setText("客服咨询电话：400-000-0000");

        if (mChoose.equals(VALUE_CHOOSE_DELIVERY)) {
            mToolbarHelper.setCenterName("提交成功");

            mTypeView.setText("货到付款请求已提交");
            mTipView.setText("优众客服将尽快联系您确认订单信息");
            mImageView.setImageResource(R.drawable.img_type_delivery_success);
        } else if (mChoose.equals(VALUE_CHOOSE_ALI)) {
            mToolbarHelper.setCenterName("支付成功");

            // With mPayMoney = "99.00" the line reads "您已使用支付宝/银联成功支付¥99.00"; if the amount is not
            // valid text it is left out.
            if (MeasureTextUtil.isValidText(mPayMoney)) {
                mTypeView.setText("您已使用支付宝/银联成功支付¥" + mPayMoney);
            } else {
                mTypeView.setText("您已使用支付宝/银联成功支付");
            }
            mTipView.setText("优众客服会尽快为您发货");
            mImageView.setImageResource(R.drawable.img_type_pay_success);
        } else if (mChoose.equals(VALUE_CHOOSE_PAY_FAIL)) {
            mToolbarHelper.setCenterName("支付失败");

            mTypeView.setText("您使用支付宝/银联支付订单失败");
            mTipView.setText("建议您重新支付");
            mImageView.setImageResource(R.drawable.img_type_pay_fail);

            // Only the labels change here; onClick still decides what each button does from
            // mChoose.
            mLeftView.setText("稍后再说");
            mRightView.setText("重新支付");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                // Both branches clear everything above MainActivity with FLAG_ACTIVITY_CLEAR_TOP;
                // only the failed state also passes KEY_TYPE = 1.
                if (mChoose.equals(VALUE_CHOOSE_DELIVERY) ||
                        mChoose.equals(VALUE_CHOOSE_ALI)) {
                    //直接返回首页
                    ChangeActivity.changeActivity(mContext, null,
                            MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (mChoose.equals(VALUE_CHOOSE_PAY_FAIL)) {//支付失败状态
                    //回到首页
                    Bundle extras = new Bundle();
                    extras.putInt("KEY_TYPE", 1);
                    ChangeActivity.changeActivity(mContext, extras,
                            MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                break;
            case R.id.rightBtn:
                if (mChoose.equals(VALUE_CHOOSE_DELIVERY) ||
                        mChoose.equals(VALUE_CHOOSE_ALI)) {
                    //跳转到我的订单
                    Bundle extras = new Bundle();
                    // Opens the order list with the MyOrderActivity.TYPE_SEND type in both success
                    // states.
                    extras.putInt("KEY_TYPE", MyOrderActivity.TYPE_SEND);
                    ChangeActivity.changeActivity(mContext, extras,
                            MyOrderActivity.class);
                } else if (mChoose.equals(VALUE_CHOOSE_PAY_FAIL)) {//支付失败状态
                    // The popup is anchored to mImageView. The first listener returns the chosen
                    // way unchanged, and the second fires with the way string when the re-pay
                    // button is pressed.
                    UGPopConfig.showRePayPop(mContext, mImageView,
                            new UGPopConfig.onCheckPayWayListener() {
                                @Override
                                public String onCheckPayWay(String payWay) {
                                    return payWay;
                                }
                            }, new UGPopConfig.onClickRePayBtnListener() {
                                @Override
                                public void onClickRePayBtn(String payWay) {
                                    // Loading shows before the payment way is checked; the success
                                    // and error callbacks below hide it.
                                    showHandleLoading();
                                    if (payWay.equals("sDELIVERY_WAY")) {
                                        // Turns the same trade, mPayId, into a cash-on-delivery
                                        // order; no money or id is put in the new bundle because
                                        // the delivery layout does not show them.
                                        mTradeRequest.createDeliveryTrade(mPayId, null, new IModelResponse<TradeItem>() {
                                            @Override
                                            public void onSuccess(TradeItem model, ArrayList<TradeItem> list) {
                                                Bundle extras = new Bundle();
                                                extras.putString(SubmitOrderSuccessActivity.KEY_CHOOSE_STATE,
                                                        SubmitOrderSuccessActivity.VALUE_CHOOSE_DELIVERY);
                                                ChangeActivity.changeActivity(mContext, extras, SubmitOrderSuccessActivity.class);
                                                hideHandleLoading();
                                                finish();
                                            }

                                            @Override
                                            public void onError(String msg) {
                                                hideHandleLoading();
                                                MeasureToast.showToast("支付失败");
                                            }
                                        });
                                    } else if (payWay.equals("sALI_WAY")) {
                                        // Asks the server to check out the trade on the
                                        // "alipay_wallet" channel; the "url" field of the reply is
                                        // the order string handed to PayTask.pay.
                                        mTradeRequest.checkoutTrade(mPayId, "alipay_wallet",
                                                new UtilVolley.JsonResponse() {
                                                    @Override
                                                    public void onSuccess(JSONObject response,
                                                                          JSONArray responseArray) {
                                                        try {
                                                            // If "url" is absent this throws JSONException,
                                                            // which is caught below, and no payment is started.
                                                            final String data = response.getString("url");
                                                            // PayTask.pay blocks until the user finishes in the
                                                            // Alipay flow, so it runs on its own thread and
                                                            // hands its result to mHandler rather than touching
                                                            // views.
                                                            Runnable payRunnable = new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // 构造PayTask对象
                                                                    PayTask alipay = new PayTask(mContext);
                                                                    // 调用支付接口，获取支付结果
                                                                    String result = alipay.pay(data, true);

                                                                    Message msg = new Message();
                                                                    msg.what = MESSAGE_WHAT_ALI;
                                                                    msg.obj = result;
                                                                    // Passing the trade id in arg1 lets the handler
                                                                    // query the same trade this checkout was for.
                                                                    msg.arg1 = mPayId;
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
                                                        // A network failure hides loading and keeps the
                                                        // failed screen for another try.
                                                        hideHandleLoading();
                                                        MeasureToast.showToast("支付失败");
                                                    }
                                                });
                                    } else if (payWay.equals("sUNION_WAY")) {
                                    }
                                }
                            });
                }
                break;
        }
    }

    /**
     * Overridden without calling super, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        //禁用返回键
    }
}
