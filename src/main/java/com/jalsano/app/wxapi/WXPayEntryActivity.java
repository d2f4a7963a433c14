/*
 * Receives WeChat SDK payment callbacks and sends the user to SubmitOrderSuccessActivity according
 * to the result code. onCreate and onNewIntent pass the intent to the api, which calls onResp, and
 * onResp forwards only the error code to setPayResult. Code 0 starts a server query for the trade
 * whose id is held in PayResultHelp.tradeId, and whether that query succeeds decides the page
 * shown. Codes -1 and -2 open the failure page directly. The activity finishes in every case.
 */
package com.jalsano.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jalsano.app.R;
import com.jalsano.app.activities.SubmitOrderSuccessActivity;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.data.TradeItem;
import com.jalsano.app.datarequest.TradeRequest;
import com.jalsano.app.helpers.PayResultHelp;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.PayHelp;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * 微信支付回调页面
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    /**
     * Used for the trade query after a payment success code.
     */
    private TradeRequest mTradeRequest = new TradeRequest();
    /**
     * Holds this activity so the anonymous query callback can pass it as the navigation context.
     */
    private WXPayEntryActivity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        api = WXAPIFactory.createWXAPI(this, AppConfig.getWXid(), false);
        api.handleIntent(getIntent(), this);
        //handleIntent起到了，微信手机官方客户端跳转回来，分给onReq,onResp,个人到这里面处理
        mContext = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        //应用发送支付后的返回结果。
        Log.d("onResp", "onPayFinish, errCode = " + resp.errCode + resp.errStr);
        setPayResult(resp.errCode);
    }

    /**
     * 根据支付结果跳转到订单结果页面。
     *
     * @param errCode
     */
    private void setPayResult(int errCode) {
        switch (errCode) {
            case 0: {
                // A success code does not open the success page directly: the trade is queried
                // first, and the returned payment price goes into the success bundle.
                mTradeRequest.queryWechatPat(PayResultHelp.tradeId, new IModelResponse<TradeItem>() {
                    @Override
                    public void onSuccess(TradeItem model, ArrayList<TradeItem> array) {
                        ChangeActivity.changeActivity(mContext, PayHelp.getBundle(201, true, model.getPayment_price() + "", PayResultHelp.tradeId + ""),
                                SubmitOrderSuccessActivity.class);
                    }

                    @Override
                    public void onError(String error) {
                        //网络请求出错，按支付失败处理
                        ChangeActivity.changeActivityForResult(mContext, PayHelp.getBundle(201, false, null, PayResultHelp.tradeId + ""),
                                SubmitOrderSuccessActivity.class, 102);
                    }
                });
                break;
            }
            // This empty block has no break, so -1 falls through to the -2 branch and both open
            // the failure page for a result.
            case -1: {
            }
            case -2: {
                ChangeActivity.changeActivityForResult(this, PayHelp.getBundle(201, false, null, PayResultHelp.tradeId + ""),
                        SubmitOrderSuccessActivity.class, 102);
                break;
            }
            // Any other code opens no page, and the activity just finishes.
            default:
                break;
        }
        // Runs right after the switch, so for code 0 the activity is finishing before the query
        // callback navigates with mContext.
        finish();
    }
}
