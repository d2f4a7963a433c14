/*
 * Walks a return request for one unit of an order. BackGoodActivity collects the name, phone, bank
 * details, province and city and submits them; the test then reads the stub server's record for
 * unit 33873 to see what arrived, and opens ReturnInfoActivity with the trade and unit ids to read
 * its labels. The back office is played by moveUnit on the server's state, and each new status is
 * checked on a newly opened info screen. Both screens get their extras under "KEY_BUNDLE", and
 * every screen is built through open, which calls loaded on it before handing it back.
 */
package com.jalsano.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsano.app.activities.BackGoodActivity;
import com.jalsano.app.activities.ReturnInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J20: the return of one unit of a completed order (nothing in the app starts these screens; they are
 * started as a host would, with the extras they read), then the return's status as the back office
 * moves it on.
 */
public class ReturnTest extends AppTestCase {

    /**
     * Wraps the Bundle in an intent under "KEY_BUNDLE" and defers to the Intent overload, so both
     * paths build and load the screen the same way.
     */
    private static <T extends Activity> T open(Class<T> screen, Bundle extra) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("KEY_BUNDLE", extra));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        final T activity = Robolectric.buildActivity(screen, intent).setup().get();
        loaded(activity);
        return activity;
    }

    /** The return request screen (it reads no extras: its trade is the seed order 36889, unit 33873), with its area lists. */
    private BackGoodActivity openRequest() {
        login();
        final BackGoodActivity request = open(BackGoodActivity.class, new Bundle());
        // The area lists arrive after the screen opens. Picking a province before the adapter is
        // set would have nothing to select.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) request.findViewById(R.id.province)).getAdapter() != null;
            }
        });
        return request;
    }

    private static ReturnInfoActivity openInfo(int tradeId, int unitId) {
        Bundle extra = new Bundle();
        extra.putInt("tradesId", tradeId);
        extra.putInt("tradeUnit", unitId);
        return open(ReturnInfoActivity.class, extra);
    }

    /**
     * After setSelection, the main looper is idled so that the selection's listeners run, such as
     * a province pick filling the city spinner, before the next step.
     */
    private static void pick(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the request with a name, the first province and city and a phone, and sends it. */
    private static void submit(BackGoodActivity request, String name, String phone) {
        type(request, R.id.back_name, name);
        type(request, R.id.back_huodao_tel, phone);
        pick(request, R.id.province, 1);
        pick(request, R.id.city, 1);
        tap(request.findViewById(R.id.back_submit));
    }

    private Map<String, Object> unit() {
        // Looks the unit up anew on each call, so every read reflects the server's latest change.
        return server.state().units.find(33873);
    }

    private static void toast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void returnRequestThenItsStatusAsTheBackOfficeMovesIt() {
        BackGoodActivity request = openRequest();
        assertEquals("申请退货", text(request, R.id.actionbar_title));
        assertEquals("计时腕表", text(request, R.id.product_name));
        assertEquals("黑色", text(request, R.id.product_color));
        assertEquals("￥16800", text(request, R.id.product_product_price));
        assertEquals("￥16800", text(request, R.id.back_money));
        // The cash-on-delivery layout is shown and the online one hidden, so this order's refund
        // goes through the bank fields filled below.
        assertEquals(View.VISIBLE, request.findViewById(R.id.huodaofukuang_layout).getVisibility());
        assertEquals(View.GONE, request.findViewById(R.id.online_layout).getVisibility());

        type(request, R.id.back_name, "测试用户");
        type(request, R.id.back_huodao_tel, "13800000000");
        type(request, R.id.back_bank, "工商银行北京分行");
        type(request, R.id.back_bank_num, "6222020000000000");
        // Province 3 is the one stored as 广东省. Its city spinner then holds 3 items, the prompt
        // plus two cities, and city 2 is stored as 深圳市.
        pick(request, R.id.province, 3);
        assertEquals("请选择开户城市", ((Spinner) request.findViewById(R.id.city)).getSelectedItem());
        assertEquals(3, ((Spinner) request.findViewById(R.id.city)).getAdapter().getCount());
        pick(request, R.id.city, 2);
        tap(request.findViewById(R.id.back_submit));
        Intent next = nextStarted(request);
        // On success the request screen finishes itself as it starts the info screen.
        assertTrue(request.isFinishing());
        assertEquals(ReturnInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(36889, next.getBundleExtra("KEY_BUNDLE").getInt("tradesId"));
        assertEquals(33873, next.getBundleExtra("KEY_BUNDLE").getInt("tradeUnit"));
        assertEquals("audit", unit().get("status"));
        assertEquals("测试用户", unit().get("return_name"));
        assertEquals("13800000000", unit().get("return_phone"));
        assertEquals("工商银行北京分行", unit().get("return_branch"));
        assertEquals("6222020000000000", unit().get("return_account"));
        assertEquals("广东省", unit().get("return_province"));
        assertEquals("深圳市", unit().get("return_city"));
        // The bank name typed on the screen is stored as return_branch, while return_bank stays
        // null.
        assertNull(unit().get("return_bank"));

        ReturnInfoActivity info = open(ReturnInfoActivity.class, next);
        assertEquals("退货信息", text(info, R.id.actionbar_title));
        assertEquals("审核中", text(info, R.id.trade_stats));
        assertEquals("计时腕表", text(info, R.id.product_name));
        assertEquals("￥16800", text(info, R.id.trade_money));
        assertEquals("(按原支付路径退回)", text(info, R.id.trade_money_way));
        assertEquals(View.VISIBLE, info.findViewById(R.id.huodaofukuang_layout).getVisibility());
        assertEquals("测试用户", text(info, R.id.back_name));
        assertEquals("13800000000", text(info, R.id.back_huodao_tel));
        assertEquals("工商银行北京分行", text(info, R.id.back_bank));
        assertEquals("6222020000000000", text(info, R.id.back_bank_num));
        assertEquals("广东省", text(info, R.id.province));
        assertEquals("深圳市", text(info, R.id.city));

        String[] moves = {"receive", "transfer", "complete"};
        String[] shown = {"待收货", "退款中", "已退款"};
        // moves and shown are paired by index: receive shows 待收货, transfer 退款中, complete 已退款. Each
        // status is read from a newly opened info screen.
        for (int i = 0; i < moves.length; i++) {
            server.state().moveUnit(36889, 33873, moves[i]);
            assertEquals(shown[i], text(openInfo(36889, 33873), R.id.trade_stats));
        }
    }

    @Test
    public void aRefusedReturnShowsCancelledAndMayBeAskedAgain() {
        BackGoodActivity request = openRequest();
        submit(request, "测试用户", "13800000000");
        nextStarted(request);
        // A "freezed" unit shows 已取消 in gray8e. A second request for the same unit is then
        // accepted and puts it back in audit.
        server.state().moveUnit(36889, 33873, "freezed");
        ReturnInfoActivity info = openInfo(36889, 33873);
        assertEquals("已取消", text(info, R.id.trade_stats));
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.gray8e),
                ((TextView) info.findViewById(R.id.trade_stats)).getCurrentTextColor());

        request = openRequest();
        submit(request, "测试用户", "13800000000");
        nextStarted(request);
        assertEquals("audit", unit().get("status"));
    }

    @Test
    public void aReturnAlreadyAskedForIsNotAskedAgain() {
        BackGoodActivity first = openRequest();
        submit(first, "测试用户", "13800000000");
        nextStarted(first);

        // A second request while one is in audit is refused. The test waits for the loading view
        // to go, then checks that the screen stayed, that nothing was started and that the first
        // name is kept.
        final BackGoodActivity again = openRequest();
        submit(again, "别人", "13700000000");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.findViewById(R.id.loading_request).getVisibility() == View.GONE;
            }
        });
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("测试用户", unit().get("return_name"));
    }

    @Test
    public void theRequestNeedsANamePlaceAndMobileNumber() {
        BackGoodActivity request = openRequest();
        tap(request.findViewById(R.id.back_submit));
        toast("收件人姓名不能为空");
        type(request, R.id.back_name, "测试用户");
        tap(request.findViewById(R.id.back_submit));
        toast("省份不能为空");
        pick(request, R.id.province, 1);
        tap(request.findViewById(R.id.back_submit));
        toast("城市不能为空");
        pick(request, R.id.city, 1);
        type(request, R.id.back_huodao_tel, "2380000000");
        tap(request.findViewById(R.id.back_submit));
        toast("手机号码为1开头的11位数字");
        assertNull(unit().get("status"));
        assertNull(shadowOf(request).getNextStartedActivity());
    }

    @Test
    public void returnInfoThatFailsToLoadEndsTheLoading() {
        // With the server stopped, the only check is that open, which calls loaded on the info
        // screen, returns when its request fails.
        StubServer.stop();
        openInfo(36889, 33873);
    }
}
