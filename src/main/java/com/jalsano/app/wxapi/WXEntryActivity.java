/*
 * Receives WeChat SDK share callbacks and turns each response into a toast and, for a successful
 * gift share, a server call. onCreate and onNewIntent both pass the current intent to the api,
 * which calls onResp back; onReq does nothing. onResp chooses a message by error code, shows it
 * only when one was set, and always finishes the activity. A successful gift share also posts to
 * the user's wechat_share endpoint through getPromoCode, whose success callback opens
 * GiftShareActivity with the voucher amount.
 */
package com.jalsano.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalsano.app.R;
import com.jalsano.app.activities.GiftShareActivity;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.mvpmodels.GiftShare;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.MeasureToast;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微信官方的客户端分享的回调页面。
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        api = WXAPIFactory.createWXAPI(this, AppConfig.getWXid(), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback intent before the api handles
        // it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {
    }

    // 发送到微信请求的响应结果
    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("onResp", "errCode = " + baseResp.errCode + baseResp.errStr + baseResp.transaction);
        // Stays null for unlisted codes and for a cancel without a gift_share transaction, so no
        // toast appears in those cases.
        String result = null;

        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "分享成功";
                //本地用微信SDK分享到朋友圈之后，触发微信的回调
                if (baseResp.transaction != null && baseResp.transaction.contains("gift_share")) {
                    //通知后台分享成功
                    int userId = UserManager.getInstance(this).getUser().getId();
                    // For a user id of 42 this yields the API host followed by
                    // /core/users/42/wechat_share.json.
                    String url = AppConfig.getApiHost() + "/core/users/" + userId + "/wechat_share.json";
                    getPromoCode(url);
                }

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (baseResp.transaction != null && baseResp.transaction.contains("gift_share")) {
                    result = "分享取消";
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "分享被拒绝";
                break;
        }
        if (MeasureTextUtil.isValidText(result)) {
            MeasureToast.showToast(result);
        }
        // Runs for every response, including the gift share case, whose post in getPromoCode
        // answers later through its callback.
        finish();
    }

    /**
     * 这里是访问网络的请求
     * 分享成功后领取赠券
     *
     * @param url
     */
    public void getPromoCode(String url) {

        UtilVolley utilVolley = new UtilVolley(this);
        utilVolley.post(url, null, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                // Gson maps the response JSON onto GiftShare by field name.
                GiftShare giftShare = gson.fromJson(response.toString(), GiftShare.class);
                Bundle bundle = new Bundle();
                // Without a voucher the bundle stays empty, but GiftShareActivity is still opened.
                if (giftShare.getVoucher() != null)
                    bundle.putInt("amount", giftShare.getVoucher().getEvent().getAmount());

                ChangeActivity.changeActivity(WXEntryActivity.this, bundle, GiftShareActivity.class);
                WXEntryActivity.this.finish();
            }

            @Override
            public void onError(VolleyError error) {
                // A failed post only shows a toast and opens no page.
                MeasureToast.showToast("网络错误");
            }
        });
    }
}
