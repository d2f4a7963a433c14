/*
 * Robolectric tests cover the gift share to WeChat, its callback, and the WeChat pay callback. The
 * share request is captured by swapping BaseApplication.wxAPI for a dynamic proxy, which records
 * each sendReq argument and result while still calling the real SDK. Callbacks are delivered by
 * building WXEntryActivity or WXPayEntryActivity with the intent fromWeChat assembles: the
 * response bundle, token, content, SDK version, package and checksum. The pay tests first seed an
 * unpaid trade and save its id through PayResultHelp, then check the result page against whether
 * the server marked the trade paid.
 */
package com.jalsano.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsano.app.activities.GiftShareActivity;
import com.jalsano.app.activities.Login;
import com.jalsano.app.activities.SubmitOrderSuccessActivity;
import com.jalsano.app.activities.VoucherActivity;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.helpers.PayResultHelp;
import com.jalsano.app.wxapi.WXEntryActivity;
import com.jalsano.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J31 the gift share to WeChat and its callback, J32 the WeChat pay callback. Without WeChat on the
 * device the SDK refuses to send the share request (it checks WeChat's signature), so the request is
 * read on its way into the SDK; the callbacks are started as WeChat starts them (README).
 */
public class WeChatTest extends AppTestCase {

    /** The intent WeChat starts a callback activity with: the SDK's token and checksum and the response (with its command type). */
    private static Intent fromWeChat(Class<? extends Activity> callback, BaseResp resp) {
        Bundle extras = new Bundle();
        // toBundle writes the response's fields, including its command type, which is how the
        // callback activity tells a share answer from a pay answer.
        resp.toBundle(extras);
        // The content string names the app id. It is also an input to the checksum below.
        String content = "weixin://sendresp?appid=" + AppConfig.getWXid();
        // The same version value goes into the extra and into the checksum, so the two agree.
        int sdk = 638058496;
        return new Intent(RuntimeEnvironment.getApplication(), callback).putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, sdk)
                .putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
                // the checksum as the SDK computes it on both sides
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
    }

    private static Intent started(final Activity from) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The callback starts its next page after an asynchronous step, so polling is
                // needed. getNextStartedActivity consumes the entry, so it is kept as it arrives.
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    // J31 ----------------------------------------------------------------------------------------

    @Test
    public void inviteSendsAGuestToLogin() {
        GiftShareActivity gift = Robolectric.buildActivity(GiftShareActivity.class).setup().get();
        gift.findViewById(R.id.gift_share_btn_invite).performClick();
        // A guest tapping invite is sent to Login for a result, with request code 1.
        ShadowActivity.IntentForResult login = shadowOf(gift).getNextStartedActivityForResult();
        assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);
    }

    @Test
    public void shareRequestCarriesTheUsersInviteLink() {
        login();
        final List<Object> sent = new ArrayList<Object>();
        final IWXAPI sdk = BaseApplication.wxAPI;
        BaseApplication.wxAPI = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Every call is forwarded to the real SDK. Only sendReq calls are
                        // recorded, each as its request followed by its return value.
                        Object result = method.invoke(sdk, args);
                        if (method.getName().equals("sendReq")) {
                            sent.add(args[0]);
                            sent.add(result);
                        }
                        return result;
                    }
                });
        try {
            GiftShareActivity gift = Robolectric.buildActivity(GiftShareActivity.class).setup().get();
            gift.findViewById(R.id.gift_share_btn_invite).performClick();
            // The invite tap shows the mask behind the share popup.
            assertEquals(View.VISIBLE, gift.findViewById(R.id.imgMask).getVisibility());
            popup().getContentView().findViewById(R.id.wechartFriend).performClick();
            // With no WeChat package installed, the app refuses before calling the SDK: it shows
            // the toast, hides the mask and records no sendReq.
            assertEquals("请先下载微信客户端", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, gift.findViewById(R.id.imgMask).getVisibility());
            assertTrue(sent.isEmpty());

            // a package of WeChat's name but another signature
            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            weChat.signatures = new Signature[]{new Signature("0102")};
            // A package with WeChat's name passes the app's own check, so sendReq is reached. The
            // SDK then returns false because the signature differs.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
            gift.findViewById(R.id.gift_share_btn_invite).performClick();
            popup().getContentView().findViewById(R.id.wechartLife).performClick();
            SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
            assertTrue(req.transaction.startsWith("gift_share"));
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
            // The shared link is the touch host's giftshare page with the logged-in user's share
            // id.
            assertEquals(AppConfig.getTouchHost() + "giftshare?share=U10001", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertNull("only a chat share has a description", req.message.description);
            assertNotNull(req.message.thumbData);
            assertEquals("the SDK sends nothing to a WeChat without WeChat's signature", false, sent.get(1));

            gift.findViewById(R.id.gift_share_btn_invite).performClick();
            popup().getContentView().findViewById(R.id.wechartFriend).performClick();
            // Each sendReq adds two entries to the list, so the second request is at index 2.
            req = (SendMessageToWX.Req) sent.get(2);
            assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
            assertNotNull(req.message.description);
        } finally {
            BaseApplication.wxAPI = sdk;
        }
    }

    private static SendMessageToWX.Resp shareResp(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // The transaction starts with "gift_share", the same prefix the share request carried
        // above.
        resp.transaction = "gift_share" + System.currentTimeMillis();
        return resp;
    }

    @Test
    public void sharedGiftGrantsAVoucherOnce() {
        login();
        // The controller is kept so newIntent can later deliver the callback's intent to this same
        // page.
        ActivityController<GiftShareActivity> gift = Robolectric.buildActivity(GiftShareActivity.class).setup();

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, shareResp(BaseResp.ErrCode.ERR_OK))).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        Intent back = started(entry);
        assertEquals(GiftShareActivity.class.getName(), back.getComponent().getClassName());
        // The first successful share grants 20, and the amount is passed back to the gift page.
        assertEquals(20, back.getBundleExtra("KEY_BUNDLE").getInt("amount"));
        // The user's voucher count is taken now, so the second share can be shown to add nothing.
        List<Map<String, Object>> mine = server.state().vouchers.where("user_id", 10001);
        assertEquals(1, server.state().vouchers.where("event_id", "15").size());

        // the gift page is on top (singleTop): the voucher popup, then the user's vouchers
        gift.newIntent(back);
        View rule = popup().getContentView();
        assertEquals("20元优惠券已到账", ((TextView) rule.findViewById(R.id.popupwindow_tv_rmb_coupons)).getText().toString());
        rule.findViewById(R.id.popupwindow_tv_my_coupons).performClick();
        assertEquals(VoucherActivity.class.getName(), shadowOf(gift.get()).getNextStartedActivity().getComponent().getClassName());
        // Opening the vouchers from the popup also finishes the gift page.
        assertTrue(gift.get().isFinishing());

        // a second share grants nothing more
        entry = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, shareResp(BaseResp.ErrCode.ERR_OK))).setup().get();
        // A repeated share returns to the gift page without an "amount", and no new voucher row
        // appears.
        assertFalse(started(entry).getBundleExtra("KEY_BUNDLE").containsKey("amount"));
        assertEquals(mine.size(), server.state().vouchers.where("user_id", 10001).size());
    }

    @Test
    public void cancelledShareOnlySaysSo() {
        login();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, shareResp(BaseResp.ErrCode.ERR_USER_CANCEL))).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
        // Idling lets anything the callback posted run before the test checks that nothing was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertTrue(server.state().vouchers.where("event_id", "15").isEmpty());
    }

    // J32 ----------------------------------------------------------------------------------------

    private static final int TRADE = 36990;

    /** An unpaid trade of the seed user, paid for by WeChat (nothing in the app starts a WeChat payment: it is noted here as that start would). */
    private void unpaidTrade() {
        // The trade is created one hour ago and is already marked for WeChat payment; its single
        // unit has no measure.
        server.state().addTrade("{\"id\": " + TRADE + ", \"user_id\": 10001, \"status\": \"pay\", \"payment_service\": \"wechat\","
                + " \"created_at\": \"now-1h\", \"contact\": {\"name\": \"测试用户\", \"mobile\": \"13800000000\", \"postcode\": \"100020\","
                + " \"province\": \"北京市\", \"city\": \"北京市\", \"town\": \"朝阳区\", \"address\": \"建国路88号\", \"country\": \"中国\"},"
                + " \"units\": [{\"id\": 33990, \"product_id\": 1018, \"measure\": null}]}");
        // Saving the trade id here is what lets the pay callback put TRADE into the result page's
        // bundle.
        PayResultHelp.savePayResult(TRADE);
        login();
    }

    /** WeChat's pay answer reaches WXPayEntryActivity; returns the result page it opens, opened. */
    private SubmitOrderSuccessActivity payAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                fromWeChat(WXPayEntryActivity.class, resp)).setup().get();
        // The callback activity finishes itself and hands over to SubmitOrderSuccessActivity.
        assertTrue(entry.isFinishing());
        Intent result = started(entry);
        assertEquals(SubmitOrderSuccessActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(TRADE, result.getBundleExtra("KEY_BUNDLE").getInt("KEY_TRADE_ID"));
        // The result page is opened with the intent the callback built, so its texts come from
        // what was passed on.
        return Robolectric.buildActivity(SubmitOrderSuccessActivity.class, result).setup().get();
    }

    @Test
    public void paidTradeShowsTheSuccessPage() {
        unpaidTrade();
        // The server records the money before WeChat's answer arrives, so the page shows success.
        server.state().markPaid(TRADE);
        SubmitOrderSuccessActivity page = payAnswer(BaseResp.ErrCode.ERR_OK);
        Map<String, Object> trade = server.state().trades.find(TRADE);
        assertEquals("audit", trade.get("status"));
        // The amount shown comes from the server's payment_price for the trade.
        assertEquals("您已使用支付宝/银联成功支付¥" + trade.get("payment_price"), text(page, R.id.type));
        assertEquals("查看订单", text(page, R.id.rightBtn));
    }

    @Test
    public void unpaidOrCancelledPaymentShowsTheFailurePage() {
        unpaidTrade();
        // WeChat said paid, the server did not get the money
        SubmitOrderSuccessActivity page = payAnswer(BaseResp.ErrCode.ERR_OK);
        // WeChat's OK alone is not enough: without the server's payment the page shows failure,
        // and the trade stays in pay.
        assertEquals("您使用支付宝/银联支付订单失败", text(page, R.id.type));
        assertEquals("pay", server.state().trades.find(TRADE).get("status"));

        page = payAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
        // A cancelled payment offers 重新支付, and the trade still waits for payment.
        assertEquals("重新支付", text(page, R.id.rightBtn));
        assertEquals("pay", server.state().trades.find(TRADE).get("status"));
    }
}
