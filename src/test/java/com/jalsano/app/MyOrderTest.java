/*
 * Tests the order list screen against the stub server: trades are seeded in the server state, the
 * activity is opened with a tab type inside the "KEY_BUNDLE" extra, and the assertions read row
 * views and the intents Robolectric recorded. open sets the shared orders field, and list and rows
 * then search that activity's fragments for the MyOrderFragment whose KEY_TYPE argument matches,
 * so open must run before either of them. list lays the RecyclerView out by hand so that child
 * views exist for getChildAt. After each action the server state is read back to confirm that the
 * app's requests changed the trade status, payment service or stock.
 */
package com.jalsano.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.jalsano.app.activities.ExpressActivity;
import com.jalsano.app.activities.Login;
import com.jalsano.app.activities.MainActivity;
import com.jalsano.app.activities.MyOrderActivity;
import com.jalsano.app.activities.SubmitOrderSuccessActivity;
import com.jalsano.app.activities.TradeDetailsActivity;
import com.jalsano.app.fragments.MyOrderFragment;
import com.lhh.ptrrv.library.PullToRefreshRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: the order list of a logged-in user, its tabs and paging, and the actions of its rows. */
public class MyOrderTest extends AppTestCase {

    /**
     * The activity from the last open call; list, rows and the tests read its views, its fragments
     * and the intents it started.
     */
    private MyOrderActivity orders;

    /** A trade of the seed user made daysAgo days ago of one product and moved on to status. */
    private void trade(int id, String status, int product, String measure, int daysAgo) {
        // The item id is the trade id minus 3000, so trade 36890 gets item 33890, and a null
        // measure becomes the JSON literal null instead of a quoted string. For example,
        // trade(36890, "pay", 1001, "M", 1) passes {"id": 33890, "product_id": 1001, "measure":
        // "M"}.
        addTrade(id, status, daysAgo, "{\"id\": " + (id - 3000) + ", \"product_id\": " + product + ", \"measure\": "
                + (measure == null ? "null" : "\"" + measure + "\"") + "}");
    }

    /** The order list as FragmentMine's tiles open it (KEY_TYPE in KEY_BUNDLE), once its tabs are built. */
    private RecyclerView open(int type) {
        // Logging in comes first because aLoggedOutUserLogsInFirst shows that a logged-out start
        // opens Login instead of the tabs.
        login();
        Bundle extra = new Bundle();
        extra.putInt(MyOrderActivity.KEY_TYPE, type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("KEY_BUNDLE", extra);
        // setup drives the activity through create, start and resume, but the tabs only exist once
        // the pager has an adapter, which is why the wait follows.
        orders = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) orders.findViewById(R.id.viewPager);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        // The tab type doubles as the pager's page index, so the opened type must be the page that
        // is showing.
        assertEquals(type, pager.getCurrentItem());
        return list(type);
    }

    /** The list of the tab's fragment, laid out. */
    private RecyclerView list(int type) {
        // Idling for 100 ms lets pending main-thread work, such as fragment creation and adapter
        // updates, run before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by their KEY_TYPE argument and not by position in the
            // manager's list.
            if (f instanceof MyOrderFragment && f.getArguments().getInt(MyOrderFragment.KEY_TYPE) == type) {
                RecyclerView list = ((PullToRefreshRecyclerView) f.getView().findViewById(R.id.recyclerView)).getRecyclerView();
                // The width is exactly 480 and the height is at most 20000, so the list is tall
                // enough for the rows these tests expect and getChildAt(i) is the row at adapter
                // position i.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
                list.layout(0, 0, 480, list.getMeasuredHeight());
                return list;
            }
        }
        // Reached when no fragment for that type has been created yet.
        throw new AssertionError("no tab " + type);
    }

    /** Selects the tab, waits until its list holds count rows, and lays them out. */
    private RecyclerView rows(final int type, final int count) {
        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(type).select();
        // The condition calls list(type) on each check, and that lays the list out again, so rows
        // that arrive late also become children.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(type).getAdapter().getItemCount() == count;
            }
        });
        return list(type);
    }

    @Test
    public void tabsShowTheirOrdersPageByPage() {
        // Eleven trades, 36890 to 36900: the first three are "pay" and the rest "audit", and the
        // last one uses product 1009 with no measure. Because daysAgo is 11 - i, i = 0 is the
        // oldest at 11 days and i = 10 the newest at 1 day.
        for (int i = 0; i < 11; i++) {
            trade(36890 + i, i < 3 ? "pay" : "audit", i == 10 ? 1009 : 1001, i == 10 ? null : "M", 11 - i);
        }
        // Trade 36901 carries two items and is 0 days old, the newest of all, so it is the first
        // row and uses the multi-item layout.
        addTrade(36901, "audit", 0, "{\"id\": 33901, \"product_id\": 1001, \"measure\": \"S\"},"
                + " {\"id\": 33902, \"product_id\": 1011, \"measure\": null}");
        // Together with the seed trade 36889 that row 12 is later checked against, there are 13
        // trades, one page of 10 and then 3 more.
        RecyclerView all = open(MyOrderActivity.TYPE_ALL);
        // the first page; its last row showing asks for the next one
        assertEquals(10, all.getAdapter().getItemCount());
        // 13 = 11 seeded + 36901 + seed 36889. Row 0 is 36901, row 1 is 36900 (product 1009 with a
        // null measure), and row 12 is the seed trade.
        all = rows(MyOrderActivity.TYPE_ALL, 13);
        // several items: their pictures in a row
        View several = all.getChildAt(0);
        assertEquals(View.GONE, several.findViewById(R.id.oneOrderLayout).getVisibility());
        assertEquals(View.VISIBLE, several.findViewById(R.id.someOrderLayout).getVisibility());
        assertEquals(2, ((ViewGroup) several.findViewById(R.id.someOrderInnerLayout)).getChildCount());
        assertEquals("总额:  ￥898", text(several, R.id.price));
        View newest = all.getChildAt(1);
        assertEquals("等待发货", text(newest, R.id.status));
        assertEquals("牛皮托特包", text(newest, R.id.name));
        assertEquals("棕色", text(newest, R.id.color));
        // The item has a null measure, so the size text is left empty.
        assertEquals("", text(newest, R.id.size));
        assertEquals("总额:  ￥1990", text(newest, R.id.price));
        // A row in "audit" status has no confirm button.
        assertEquals(View.GONE, newest.findViewById(R.id.btnSure).getVisibility());
        View seed = all.getChildAt(12);
        assertEquals("已完成", text(seed, R.id.status));
        assertEquals("计时腕表", text(seed, R.id.name));
        // Tapping a row starts TradeDetailsActivity for a result and passes the trade id in
        // KEY_BUNDLE.
        tap(seed);
        ShadowActivity.IntentForResult detail = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(TradeDetailsActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(MyOrderFragment.REQUEST_FROM_TRADE_DETAILS, detail.requestCode);
        assertEquals(36889, detail.intent.getBundleExtra("KEY_BUNDLE").getInt(TradeDetailsActivity.KEY_TRADE_ID));

        RecyclerView pay = rows(MyOrderActivity.TYPE_PAY, 3);
        View first = pay.getChildAt(0);
        assertEquals("等待付款", text(first, R.id.status));
        assertEquals("纯棉圆领T恤", text(first, R.id.name));
        assertEquals("白色", text(first, R.id.color));
        assertEquals("M", text(first, R.id.size));
        assertEquals("取消订单", text(first, R.id.btnLeft));
        assertEquals("立即付款", text(first, R.id.btnSure));
        // The send tab holds the eight "audit" trades 36893 to 36900 plus 36901, which makes 9.
        // The finish tab holds only the seed trade.
        assertEquals(9, rows(MyOrderActivity.TYPE_SEND, 9).getAdapter().getItemCount());
        assertEquals(1, rows(MyOrderActivity.TYPE_FINISH, 1).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyTabSaysSoAndLeadsHome() {
        RecyclerView receive = open(MyOrderActivity.TYPE_RECEIVE);
        // The RecyclerView's parent is the pull-to-refresh view, and that view's parent is the
        // tab's root, which holds the empty layout.
        View tab = (View) receive.getParent().getParent();
        assertEquals(View.GONE, ((View) receive.getParent()).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.order_empty_layout).getVisibility());
        tap(tab.findViewById(R.id.btnGoHome));
        Intent home = shadowOf(orders).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Agrees to the cancel dialog, as the order list and the order detail show it. */
    static void confirm() {
        accept("是否取消订单?");
    }

    @Test
    public void cancellingAnUnpaidOrderReopensTheList() {
        trade(36890, "pay", 1001, "M", 1);
        // The size M stock is read before cancelling so the restock can be checked: a stock of 5
        // before the cancel must be 6 after it.
        int stock = server.state().product(1001).getAsJsonObject("measures").get("M").getAsInt();
        RecyclerView pay = open(MyOrderActivity.TYPE_PAY);
        tap(pay.getChildAt(0).findViewById(R.id.btnLeft));
        confirm();
        // After a cancel the activity restarts itself on the all tab with CLEAR_TOP instead of
        // updating the list in place.
        Intent again = nextStarted(orders);
        assertEquals(MyOrderActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(MyOrderActivity.TYPE_ALL, again.getBundleExtra("KEY_BUNDLE").getInt(MyOrderActivity.KEY_TYPE));
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("cancel", server.state().trades.find(36890).get("status"));
        assertEquals(stock + 1, server.state().product(1001).getAsJsonObject("measures").get("M").getAsInt());
    }

    @Test
    public void anOrderPaidMeanwhileIsNotCancelledAndTheFailureIsShown() {
        trade(36890, "pay", 1001, "M", 1);
        RecyclerView pay = open(MyOrderActivity.TYPE_PAY);
        // The trade is moved on after the list has loaded, so the row still offers cancel but the
        // server refuses it.
        server.state().moveTrade(36890, "audit");
        tap(pay.getChildAt(0).findViewById(R.id.btnLeft));
        confirm();
        waitFor(toastShown());
        assertEquals("取消失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, orders.findViewById(R.id.loading_handle).getVisibility());
        // Idling for two seconds gives any delayed restart a chance to run; the assertions below
        // require that none happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("audit", server.state().trades.find(36890).get("status"));
        assertNull(shadowOf(orders).getNextStartedActivity());
    }

    @Test
    public void repayCashOnDelivery() {
        trade(36890, "pay", 1001, "M", 1);
        RecyclerView pay = open(MyOrderActivity.TYPE_PAY);
        // The confirm button of a pay row opens a popup of payment choices. With no choice made,
        // rePayBtn leads to the delivery state and payment service "express".
        tap(pay.getChildAt(0).findViewById(R.id.btnSure));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.rePayBtn).performClick();
        Intent done = nextStarted(orders);
        assertEquals(SubmitOrderSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("VALUE_CHOOSE_DELIVERY", done.getBundleExtra("KEY_BUNDLE").getString("KEY_CHOOSE_STATE"));
        assertTrue(orders.isFinishing());
        assertEquals("audit", server.state().trades.find(36890).get("status"));
        assertEquals("express", server.state().trades.find(36890).get("payment_service"));
    }

    @Test
    public void repayByAlipayFailsUntilTheGatewayTookTheMoney() {
        trade(36890, "pay", 1001, "M", 1);
        RecyclerView pay = open(MyOrderActivity.TYPE_PAY);
        tap(pay.getChildAt(0).findViewById(R.id.btnSure));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // aliWayPop picks Alipay before rePayBtn pays.
        popup.findViewById(R.id.aliWayPop).performClick();
        popup.findViewById(R.id.rePayBtn).performClick();
        // The failure screen is started for a result asynchronously, so the test waits for it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(orders).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult failed = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(MyOrderFragment.REQUEST_FROM_PAY_PAIL, failed.requestCode);
        Bundle extras = failed.intent.getBundleExtra("KEY_BUNDLE");
        assertEquals("VALUE_CHOOSE_PAY_FAIL", extras.getString("KEY_CHOOSE_STATE"));
        assertEquals(36890, extras.getInt("KEY_TRADE_ID"));
        // The amount is passed as a string; "299" is the price of product 1001.
        assertEquals("299", extras.getString("KEY_PAY_MONEY"));
        assertEquals("pay", server.state().trades.find(36890).get("status"));

        // On the second attempt PayTask is set to answer paid and the server marks the trade paid,
        // so the same taps now succeed.
        PayTask.answerNextPaid();
        server.state().markPaid(36890);
        // Clears the plain started list so that nextStarted below returns the new intent.
        shadowOf(orders).getNextStartedActivity();
        tap(pay.getChildAt(0).findViewById(R.id.btnSure));
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.aliWayPop).performClick();
        popup.findViewById(R.id.rePayBtn).performClick();
        Intent paid = nextStarted(orders);
        assertEquals("VALUE_CHOOSE_ALI", paid.getBundleExtra("KEY_BUNDLE").getString("KEY_CHOOSE_STATE"));
        assertEquals("299", paid.getBundleExtra("KEY_BUNDLE").getString("KEY_PAY_MONEY"));
        assertTrue(orders.isFinishing());
        assertEquals("audit", server.state().trades.find(36890).get("status"));
        assertEquals("alipay_wallet", server.state().trades.find(36890).get("payment_service"));
    }

    @Test
    public void aShippedOrderShowsItsLogisticsAndIsReceived() {
        // Product 1008 in size S, then moved through prepare, ship and receive so that it appears
        // on the receive tab.
        trade(36890, "audit", 1008, "S", 3);
        // the back office prepares and ships it
        server.state().moveTrade(36890, "prepare");
        server.state().moveTrade(36890, "ship");
        server.state().moveTrade(36890, "receive");
        RecyclerView receive = open(MyOrderActivity.TYPE_RECEIVE);
        View row = receive.getChildAt(0);
        assertEquals("等待收货", text(row, R.id.status));
        assertEquals("查看物流", text(row, R.id.btnLeft));
        tap(row.findViewById(R.id.btnLeft));
        Intent express = nextStarted(orders);
        assertEquals(ExpressActivity.class.getName(), express.getComponent().getClassName());
        Bundle extras = express.getBundleExtra("KEY_BUNDLE");
        assertEquals(36890, extras.getInt(MyOrderFragment.sKEY_ORDER_ID));
        assertEquals("顺丰速运", extras.getString(MyOrderFragment.sKEY_DELIVERY_NAME));
        // The delivery number is compared with the server's delivery_identifier instead of a fixed
        // value.
        String number = (String) server.state().trades.find(36890).get("delivery_identifier");
        assertEquals(number, extras.getString(MyOrderFragment.sKEY_DELIVERY_NUMBER));

        // taken from Robolectric's other list of started screens too
        shadowOf(orders).getNextStartedActivityForResult();
        // The confirm button of a received row confirms receipt: the server moves the trade to
        // "complete" and the detail screen opens for a result.
        tap(row.findViewById(R.id.btnSure));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(orders).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult detail = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(TradeDetailsActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(MyOrderFragment.REQUEST_FROM_TRADE_DETAILS, detail.requestCode);
        assertEquals(36890, detail.intent.getBundleExtra("KEY_BUNDLE").getInt(TradeDetailsActivity.KEY_TRADE_ID));
        assertEquals("complete", server.state().trades.find(36890).get("status"));
        // back from the detail, the list is built again
        shadowOf(orders).getNextStartedActivity();
        // Even a RESULT_CANCELED from the detail screen makes the list restart.
        shadowOf(orders).receiveResult(detail.intent, Activity.RESULT_CANCELED, null);
        Intent again = shadowOf(orders).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aLoggedOutUserLogsInFirst() {
        Bundle extra = new Bundle();
        extra.putInt(MyOrderActivity.KEY_TYPE, MyOrderActivity.TYPE_RECEIVE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("KEY_BUNDLE", extra);
        MyOrderActivity gated = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(gated).getNextStartedActivityForResult();
        // The Login start is recorded in both lists, so this clears it from the plain one as well.
        shadowOf(gated).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(MyOrderActivity.REQUEST_CODE_FROM_MY_ORDER, login.requestCode);
        // login given up: the main screen instead
        shadowOf(gated).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), shadowOf(gated).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gated.isFinishing());

        // Second run: this time the user logs in before the RESULT_OK is delivered, and the screen
        // restarts on the all tab.
        gated = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
        login = shadowOf(gated).getNextStartedActivityForResult();
        shadowOf(gated).getNextStartedActivity();
        login();
        shadowOf(gated).receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent again = shadowOf(gated).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(MyOrderActivity.TYPE_ALL, again.getBundleExtra("KEY_BUNDLE").getInt(MyOrderActivity.KEY_TYPE));
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() {
        // Ten trades plus the seed trade make 11, one more than a page, so the all tab needs a
        // second page.
        for (int i = 0; i < 10; i++) {
            trade(36890 + i, "audit", 1001, "M", 10 - i);
        }
        open(MyOrderActivity.TYPE_FINISH);
        // the session lapses before the 全部 tab asks for its second page
        State.Session session = savedSession();
        Integer user = session.userId;
        session.userId = null;
        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(MyOrderActivity.TYPE_ALL).select();
        RecyclerView all = list(MyOrderActivity.TYPE_ALL);
        settled();
        session.userId = user;
        // scrolled down to the last row again
        all.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        all.layout(0, 0, 480, 300);
        all.scrollToPosition(9);
        all.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        all.layout(0, 0, 480, 300);
        rows(MyOrderActivity.TYPE_ALL, 11);
    }

    @Test
    public void aTabWithoutATradeListShowsItsEmptyLayout() {
        open(MyOrderActivity.TYPE_ALL);
        // a type with no tab of its own: the activity hands out a TradeWrapper without trades
        MyOrderFragment none = MyOrderFragment.newInstance(5);
        orders.getSupportFragmentManager().beginTransaction().add(android.R.id.content, none).commitNow();
        assertEquals(View.VISIBLE, none.getView().findViewById(R.id.order_empty_layout).getVisibility());
    }
}
