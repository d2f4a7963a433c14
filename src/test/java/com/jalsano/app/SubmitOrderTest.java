/*
 * Robolectric tests of checkout, run against the stub server, whose state (carts, contacts,
 * accounts, events, vouchers, trades, products) each test seeds and afterwards inspects.
 * openFromCart logs in, selects every row in MainActivity's cart tab, taps buy and builds
 * SubmitOrderActivity from the intent it started. The tests then read totals, change the address
 * or discount, submit, and look up the stored trade, which the first submission of a test finds as
 * id 36890. Alipay cases pass through submitUnpaidAlipayOrder and SubmitOrderSuccessActivity, and
 * PayTask.answerNextPaid with markPaid turns the next payment into a paid one.
 */
package com.jalsano.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.jalsano.app.activities.AddContactActivity;
import com.jalsano.app.activities.Login;
import com.jalsano.app.activities.MainActivity;
import com.jalsano.app.activities.ManageContactActivity;
import com.jalsano.app.activities.MyOrderActivity;
import com.jalsano.app.activities.SubmitOrderActivity;
import com.jalsano.app.activities.SubmitOrderSuccessActivity;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.J;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15 and J16: submitting the cart's selection (address, discounts, delivery fee, sold-out check),
 * paying cash on delivery or by Alipay, and the result screen with its re-pay.
 */
public class SubmitOrderTest extends AppTestCase {

    private void addRow(int productId, String measure) {
        // Each cart row belongs to the seed account 10001 and holds one product id and one size;
        // openFromCart's all-check then selects it.
        server.state().carts.insert(J.map("product_id", productId, "measure", measure,
                "client", "android", "user_id", 10001, "created_at", J.now()));
    }

    /** An address of the seed account, as AddContactActivity leaves one on the server. */
    private int addContact(String name, String mobile, String province, String town) {
        // insert returns the stored row, and its generated id is read back as an Integer; the
        // screen shows such a row as province, town and street, for example 北京市东城区中山路1号.
        return (Integer) server.state().contacts.insert(J.map("user_id", 10001, "name", name, "mobile", mobile,
                "postcode", "100010", "province", province, "city", province, "town", town, "address", "中山路1号",
                "country", "中国", "updated_at", J.iso(System.currentTimeMillis()))).get("id");
    }

    private int addDefaultContact() {
        int id = addContact("张三", "13900000000", "北京市", "东城区");
        // Setting defaultContactId is what makes the order screen preselect this address; contacts
        // added with addContact alone are only offered in the address book.
        server.state().accounts.get(10001).defaultContactId = id;
        return id;
    }

    private static void idle() {
        // One simulated second of main-looper time runs posted work and any delays shorter than
        // that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitStarted(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the started intent queued for the caller to take with
                // getNextStartedActivity.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
    }

    private static PopupWindow latestPopup() {
        // Robolectric keeps only the most recently shown popup, so callers read it straight after
        // the tap that opens it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private SubmitOrderActivity openFromCart() {
        return openFromCart(false);
    }

    /**
     * Selects every cart row in the cart tab, taps 结算 and opens the order screen it starts;
     * loggedOutAtCheckout: the session ended meanwhile, so 结算 asks for the login first (105).
     */
    private SubmitOrderActivity openFromCart(boolean loggedOutAtCheckout) {
        // login() runs before MainActivity is built, so the cart tab loads the seed account's
        // rows.
        login();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.tabCart).performClick();
        idle();
        // The cart list exists and its loading view is gone only after the cart request has
        // answered; the all-check has to come after that to select the seeded rows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.recyclerView) != null
                        && main.findViewById(R.id.loading_request).getVisibility() == View.GONE;
            }
        });
        idle();
        main.findViewById(R.id.allCheck).performClick();
        idle();
        if (loggedOutAtCheckout) {
            // A new User clears the session in memory only, between the selection and the buy tap.
            UserManager.getInstance(main).setUser(new User());
        }
        main.findViewById(R.id.buyBtn).performClick();
        // taken from both of Robolectric's lists of started screens
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        if (loggedOutAtCheckout) {
            assertEquals(Login.class.getName(), started.intent.getComponent().getClassName());
            // MainActivity asks Login for a result with this request code; after login(),
            // RESULT_OK is fed back, and MainActivity goes on to start the order screen, which is
            // drained from both queues again.
            assertEquals(MainActivity.REQUEST_FROM_MAINACTIVITY_CART_BUY_BUTTON, started.requestCode);
            login();
            shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
            started = shadowOf(main).getNextStartedActivityForResult();
            shadowOf(main).getNextStartedActivity();
        }
        Intent next = started.intent;
        assertEquals(SubmitOrderActivity.class.getName(), next.getComponent().getClassName());
        final SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, next).setup().get();
        // The order screen hides its loading view once its lines and prices have loaded.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return submit.findViewById(R.id.loading_request).getVisibility() == View.GONE;
            }
        });
        idle();
        return submit;
    }

    /** Submits 1008/S (219, delivery 15, VIP 5%: 223 to pay) by Alipay; PayTask answers unpaid. */
    private ShadowActivity.IntentForResult submitUnpaidAlipayOrder(SubmitOrderActivity submit) {
        // aliWay chooses Alipay; without this tap, cash on delivery stays preselected.
        submit.findViewById(R.id.aliWay).performClick();
        submit.findViewById(R.id.buyBtn).performClick();
        // The result screen is started only after the trade is created and PayTask has answered,
        // so the start is polled.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(submit).peekNextStartedActivityForResult() != null;
            }
        });
        return shadowOf(submit).getNextStartedActivityForResult();
    }

    /** The result screen as SubmitOrderActivity starts it. */
    private static SubmitOrderSuccessActivity openResult(Intent intent) {
        // Checking the target class first makes a wrong start fail here rather than inside setup.
        assertEquals(SubmitOrderSuccessActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SubmitOrderSuccessActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> unit(Map<String, Object> trade) {
        // The callers each submit a single cart row, so the first unit is that row's line.
        return ((List<Map<String, Object>>) trade.get("units")).get(0);
    }

    @Test
    public void cashOnDeliveryOrderToAnotherAddressWithTheVipDiscount() {
        addRow(1001, "M");
        int home = addDefaultContact();
        int other = addContact("李四", "13700000000", "上海市", "黄浦区");
        final SubmitOrderActivity submit = openFromCart();
        assertEquals("张三", text(submit, R.id.addressName));
        assertEquals("北京市东城区中山路1号", text(submit, R.id.address));
        // 299 with the 满299减50 voucher, the better of it and the 5% of the silver level
        assertEquals("￥299", text(submit, R.id.productAllPrice));
        assertEquals("-￥50", text(submit, R.id.productAllCoupon));
        assertEquals("免运费", text(submit, R.id.productAllExpenses));
        // 299 minus the 50 voucher gives 249, and delivery is free at this total.
        assertEquals("总额: ￥249", text(submit, R.id.allPrice));

        // another address, picked in the address book
        submit.findViewById(R.id.addressLayout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(submit).getNextStartedActivityForResult();
        assertEquals(ManageContactActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(SubmitOrderActivity.REQUEST_FROM_MANAGE_CONTACT, pick.requestCode);
        // The address book is opened with the id of the current contact.
        assertEquals(home, pick.intent.getBundleExtra("KEY_BUNDLE").getInt("k_contact_id"));
        final ManageContactActivity book = Robolectric.buildActivity(ManageContactActivity.class, pick.intent).setup().get();
        final RecyclerView contacts = (RecyclerView) book.findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both of the account's addresses must be bound before the second one, 李四, is
                // tapped.
                return contacts.getAdapter() != null && contacts.getChildCount() == 2;
            }
        });
        contacts.getChildAt(1).performClick();
        assertTrue(book.isFinishing());
        // The two activities are built separately, so the book's result intent is handed to the
        // order screen with receiveResult.
        shadowOf(submit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(book).getResultIntent());
        assertEquals("李四", text(submit, R.id.addressName));
        assertEquals("上海市黄浦区中山路1号", text(submit, R.id.address));

        // the discount popup: the voucher, none, or the VIP percent
        RecyclerView products = (RecyclerView) submit.findViewById(R.id.productList);
        products.getChildAt(0).findViewById(R.id.couponLayout).performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        RecyclerView choices = (RecyclerView) popup.getContentView().findViewById(R.id.recyclerView);
        // The popup has no real window, so its list is measured at 480 wide and at most 1600 high
        // and then laid out by hand; only after layout does it have children to read.
        choices.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        choices.layout(0, 0, 480, choices.getMeasuredHeight());
        // There are five rows; rows 0, 1, 2 and 4 are checked here and row 3 is not read.
        assertEquals(5, choices.getChildCount());
        assertEquals("可使用优惠券（1）", text(choices.getChildAt(0), R.id.label));
        assertEquals("单件商品满299减50", text(choices.getChildAt(1), R.id.description));
        assertEquals("暂不使用优惠券", text(choices.getChildAt(2), R.id.otherText));
        assertEquals("使用vip折扣减5%", text(choices.getChildAt(4), R.id.otherText));
        choices.getChildAt(4).performClick();
        assertFalse(popup.isShowing());
        assertEquals("使用vip折扣减5%", text(products.getChildAt(0), R.id.coupon));
        // 5% of 299 is 14.95, shown as 15, and 299 minus 15 gives the 284 total.
        assertEquals("-￥15", text(submit, R.id.productAllCoupon));
        assertEquals("总额: ￥284", text(submit, R.id.allPrice));

        // cash on delivery is the default way
        submit.findViewById(R.id.buyBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return submit.isFinishing();
            }
        });
        Intent next = shadowOf(submit).getNextStartedActivity();
        // The state key sent to the result screen names the cash-on-delivery outcome.
        assertEquals("VALUE_CHOOSE_DELIVERY", next.getBundleExtra("KEY_BUNDLE").getString("KEY_CHOOSE_STATE"));
        Map<String, Object> trade = server.state().trades.find(36890);
        assertEquals("audit", trade.get("status"));
        assertEquals("express", trade.get("payment_service"));
        assertEquals(284, trade.get("payment_price"));
        // Delivery is 0 even though 284 is below 299, so the free-delivery check follows the 299
        // product total rather than the discounted price.
        assertEquals(0, trade.get("delivery_price"));
        assertEquals(other, ((Map<?, ?>) trade.get("contact")).get("id"));
        assertEquals("13700000000", trade.get("delivery_phone"));
        assertEquals("M", unit(trade).get("measure"));
        // The unit stores the VIP percent as the string "5" and its price as the number 284.
        assertEquals("5", unit(trade).get("percent"));
        assertEquals(284, unit(trade).get("price"));
        // The VIP discount was chosen, so the event 11 voucher is left without a trade.
        assertNull(server.state().vouchers.where("event_id", "11").get(0).get("trade_id"));
        // Bought rows leave the cart, and the server's stock for 1001 in size M reads 4
        // afterwards.
        assertEquals(0, server.state().carts.rows.size());
        assertEquals(4, server.state().product(1001).getAsJsonObject("measures").get("M").getAsInt());
    }

    @Test
    public void resultScreenOfCashOnDeliveryLeadsToOrdersOrHome() {
        addRow(1001, "M");
        addDefaultContact();
        final SubmitOrderActivity submit = openFromCart();
        submit.findViewById(R.id.buyBtn).performClick();
        waitStarted(submit);
        // Cash on delivery starts the result screen with a plain start, so it is taken from the
        // plain queue.
        SubmitOrderSuccessActivity result = openResult(shadowOf(submit).getNextStartedActivity());
        assertEquals("提交成功", text(result, R.id.toolbarCenterName));
        assertEquals("货到付款请求已提交", text(result, R.id.type));
        assertEquals("查看订单", text(result, R.id.rightBtn));
        Map<String, Object> trade = server.state().trades.find(36890);
        assertEquals("audit", trade.get("status"));
        // the voucher went into the trade
        assertEquals(249, trade.get("payment_price"));
        // The voucher is linked to trade 36890 once it is used.
        assertEquals(36890, server.state().vouchers.where("event_id", "11").get(0).get("trade_id"));

        result.findViewById(R.id.rightBtn).performClick();
        Intent orders = shadowOf(result).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
        // MyOrderActivity receives KEY_TYPE 2 in its bundle.
        assertEquals(2, orders.getBundleExtra("KEY_BUNDLE").getInt("KEY_TYPE"));
        // The first start is allowed to settle before the second button is tapped.
        idle();
        result.findViewById(R.id.leftBtn).performClick();
        Intent home = shadowOf(result).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP makes Android finish the activities above an existing
        // MainActivity instead of stacking a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void unpaidAlipayAnswerOpensTheFailScreenThenTheRepayPopup() {
        addRow(1008, "S");
        addDefaultContact();
        SubmitOrderActivity submit = openFromCart();
        // 219 is under 299, so delivery costs 15; 5% of 219 is 10.95, shown as 11; 219 minus 11
        // plus 15 gives 223.
        assertEquals("订单金额满299免运费", text(submit, R.id.productAllExpensesDescription));
        assertEquals("￥15", text(submit, R.id.productAllExpenses));
        assertEquals("-￥11", text(submit, R.id.productAllCoupon));
        assertEquals("总额: ￥223", text(submit, R.id.allPrice));

        ShadowActivity.IntentForResult failed = submitUnpaidAlipayOrder(submit);
        assertEquals(SubmitOrderActivity.REQUEST_FROM_PAY_PAIL, failed.requestCode);
        Bundle extras = failed.intent.getBundleExtra("KEY_BUNDLE");
        assertEquals("VALUE_CHOOSE_PAY_FAIL", extras.getString("KEY_CHOOSE_STATE"));
        assertEquals(36890, extras.getInt("KEY_TRADE_ID"));
        // The amount travels to the result screen as a string.
        assertEquals("223", extras.getString("KEY_PAY_MONEY"));
        Map<String, Object> trade = server.state().trades.find(36890);
        // While unpaid, the trade stays in the pay status with Alipay as its service.
        assertEquals("pay", trade.get("status"));
        assertEquals("alipay_wallet", trade.get("payment_service"));
        assertEquals(223, trade.get("payment_price"));

        SubmitOrderSuccessActivity result = openResult(failed.intent);
        assertEquals("支付失败", text(result, R.id.toolbarCenterName));
        assertEquals("您使用支付宝/银联支付订单失败", text(result, R.id.type));
        assertEquals("稍后再说", text(result, R.id.leftBtn));
        result.findViewById(R.id.leftBtn).performClick();
        Intent home = shadowOf(result).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The later button returns to MainActivity with KEY_TYPE 1 in its bundle.
        assertEquals(1, home.getBundleExtra("KEY_BUNDLE").getInt("KEY_TYPE"));

        // back on the order screen the re-pay popup offers the ways again, cash on delivery first
        shadowOf(submit).receiveResult(failed.intent, Activity.RESULT_CANCELED, null);
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        assertEquals(R.drawable.tip_check_circle,
                shadowOf(((ImageView) popup.getContentView().findViewById(R.id.deliveryCircle)).getDrawable())
                        .getCreatedFromResId());
    }

    @Test
    public void failScreenRepaysByAlipayOnceTheGatewayTookTheMoney() {
        addRow(1008, "S");
        addDefaultContact();
        ShadowActivity.IntentForResult failed = submitUnpaidAlipayOrder(openFromCart());
        final SubmitOrderSuccessActivity result = openResult(failed.intent);

        // still unpaid: the query keeps the trade waiting
        result.findViewById(R.id.rightBtn).performClick();
        View pop = latestPopup().getContentView();
        pop.findViewById(R.id.aliWayPop).performClick();
        pop.findViewById(R.id.rePayBtn).performClick();
        toasted("支付失败");
        assertEquals("pay", server.state().trades.find(36890).get("status"));

        // The looper runs before the second attempt, so latestPopup returns the popup opened by
        // the next tap rather than the old one.
        idle();
        result.findViewById(R.id.rightBtn).performClick();
        pop = latestPopup().getContentView();
        pop.findViewById(R.id.aliWayPop).performClick();
        // Two things are needed: the next PayTask answer is paid, and the server marks trade 36890
        // paid, so the app's check after paying finds it paid.
        PayTask.answerNextPaid();
        server.state().markPaid(36890);
        pop.findViewById(R.id.rePayBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.isFinishing();
            }
        });
        SubmitOrderSuccessActivity paid = openResult(shadowOf(result).getNextStartedActivity());
        assertEquals("支付成功", text(paid, R.id.toolbarCenterName));
        // The 223 in the text comes from the KEY_PAY_MONEY extra.
        assertEquals("您已使用支付宝/银联成功支付¥223", text(paid, R.id.type));
        Map<String, Object> trade = server.state().trades.find(36890);
        assertEquals("audit", trade.get("status"));
        assertEquals("alipay_wallet", trade.get("payment_service"));
    }

    @Test
    public void failScreenRepaysCashOnDelivery() {
        addRow(1008, "S");
        addDefaultContact();
        ShadowActivity.IntentForResult failed = submitUnpaidAlipayOrder(openFromCart());
        final SubmitOrderSuccessActivity result = openResult(failed.intent);
        result.findViewById(R.id.rightBtn).performClick();
        // Cash on delivery is preselected in the re-pay popup, so tapping re-pay alone pays that
        // way.
        latestPopup().getContentView().findViewById(R.id.rePayBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.isFinishing();
            }
        });
        SubmitOrderSuccessActivity done = openResult(shadowOf(result).getNextStartedActivity());
        assertEquals("货到付款请求已提交", text(done, R.id.type));
        Map<String, Object> trade = server.state().trades.find(36890);
        assertEquals("audit", trade.get("status"));
        assertEquals("express", trade.get("payment_service"));
        // the same trade, no second one
        assertNull(server.state().trades.find(36891));
    }

    @Test
    public void loginAtCheckoutThenAnOrderWaitingForAnAddress() {
        addRow(1001, "M");
        // With no address seeded, the order screen shows addressEmpty, and buying only raises a
        // toast and stores no trade.
        final SubmitOrderActivity submit = openFromCart(true);
        assertEquals("￥299", text(submit, R.id.productAllPrice));
        assertEquals(View.VISIBLE, submit.findViewById(R.id.addressEmpty).getVisibility());
        assertEquals(View.GONE, submit.findViewById(R.id.addressLayout).getVisibility());
        submit.findViewById(R.id.buyBtn).performClick();
        toasted("收货地址不能为空");
        assertNull(server.state().trades.find(36890));

        submit.findViewById(R.id.addressEmpty).performClick();
        ShadowActivity.IntentForResult add = shadowOf(submit).getNextStartedActivityForResult();
        assertEquals(AddContactActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(SubmitOrderActivity.REQUEST_FROM_ADD_CONTACT, add.requestCode);
        // The contact is written on the server as AddContactActivity would; RESULT_OK then makes
        // the order screen load addresses again and show this one.
        addContact("王五", "13600000000", "北京市", "东城区");
        shadowOf(submit).receiveResult(add.intent, Activity.RESULT_OK, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return submit.findViewById(R.id.addressLayout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("王五", text(submit, R.id.addressName));
        idle();
        submit.findViewById(R.id.buyBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return submit.isFinishing();
            }
        });
        assertEquals("audit", server.state().trades.find(36890).get("status"));
    }

    @Test
    public void soldOutItemStopsTheOrder() {
        addRow(1001, "M");
        addRow(1008, "S");
        addDefaultContact();
        final SubmitOrderActivity submit = openFromCart();
        // several items: each takes the VIP percent (299 -> 284, 219 -> 208); 518 is past free delivery
        assertEquals("-￥26", text(submit, R.id.productAllCoupon));
        assertEquals("免运费", text(submit, R.id.productAllExpenses));
        assertEquals("总额: ￥492", text(submit, R.id.allPrice));
        // 1008 sells out meanwhile
        server.state().product(1008).getAsJsonObject("measures").addProperty("S", 0);
        server.state().product(1008).getAsJsonObject("measures").addProperty("M", 0);
        submit.findViewById(R.id.buyBtn).performClick();
        toasted("部分商品已失效，请删除后提交");
        // The refusal hides loading_handle, stores no trade and leaves both cart rows in place.
        assertEquals(View.GONE, submit.findViewById(R.id.loading_handle).getVisibility());
        assertNull(server.state().trades.find(36890));
        assertEquals(2, server.state().carts.rows.size());
    }

    /** A voucher of the seed account from a new event of that amount, no limitation, for those clients. */
    private void addVoucher(String eventId, int amount, String clients) {
        // The event JSON is built as text, and clients is inserted as written, so callers pass a
        // JSON array or the literal null; the event runs from a day ago until ten days from now.
        JsonObject event = J.GSON.fromJson("{\"id\": \"" + eventId + "\", \"name\": \"券\", \"amount\": " + amount
                + ", \"limitation\": 0, \"clients\": " + clients + ", \"started_at\": \"" + J.rel("now-1d")
                + "\", \"ended_at\": \"" + J.rel("now+10d") + "\"}", JsonObject.class);
        server.state().events.put(eventId, event);
        // A voucher with a null trade_id is one that has not been used yet; its code is TEST plus
        // the event id.
        server.state().vouchers.insert(J.map("event_id", eventId, "trade_id", null, "obtained_at", J.rel("now-1d"),
                "event", event, "code", "TEST" + eventId, "user_id", 10001));
    }

    /** Opens the discount popup of product row i, laid out as on a screen. */
    private static RecyclerView choices(RecyclerView products, int row) {
        // Tapping couponLayout opens the popup; its list is then laid out at 480 wide so its rows
        // exist as children.
        products.getChildAt(row).findViewById(R.id.couponLayout).performClick();
        RecyclerView choices = (RecyclerView) latestPopup().getContentView().findViewById(R.id.recyclerView);
        choices.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        choices.layout(0, 0, 480, choices.getMeasuredHeight());
        return choices;
    }

    /** Picks the voucher of that description in row i's popup; null closes the popup unused. */
    private static void choose(RecyclerView products, int row, String description) {
        RecyclerView choices = choices(products, row);
        // With a null description, the popup is closed through x_back without picking anything.
        if (description == null) {
            latestPopup().getContentView().findViewById(R.id.x_back).performClick();
        }
        // Every child whose description matches is clicked; if none matches, the popup stays open
        // and the assertion below fails.
        for (int i = 0; description != null && i < choices.getChildCount(); i++) {
            if (description.equals(text(choices.getChildAt(i), R.id.description))) {
                choices.getChildAt(i).performClick();
            }
        }
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void singleItemTakesTheBestVoucherThatThisClientMayUse() {
        // The 100 voucher is limited to ios clients, so on android the 50 voucher stays the best
        // choice: 299 minus 50 gives 249.
        addVoucher("16", 100, "[\"ios\"]");
        addRow(1001, "M");
        addDefaultContact();
        SubmitOrderActivity submit = openFromCart();
        assertEquals("-￥50", text(submit, R.id.productAllCoupon));
        assertEquals("总额: ￥249", text(submit, R.id.allPrice));
    }

    @Test
    public void aPopupClosedUnusedTakesNoVoucherOfAnotherRow() {
        // A voucher of 30 with no minimum, since its limitation is 0, appears as 单件商品满0减30.
        addVoucher("16", 30, "null");
        addRow(1001, "M");
        addRow(1002, "M");
        addDefaultContact();
        SubmitOrderActivity submit = openFromCart();
        RecyclerView products = (RecyclerView) submit.findViewById(R.id.productList);
        // scrolled so that both rows show
        products.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        products.layout(0, 0, 480, products.getMeasuredHeight());
        // Row 0 takes the 299 voucher; row 1's popup is closed once unused and then takes the 30
        // voucher.
        choose(products, 0, "单件商品满299减50");
        choose(products, 1, null);
        choose(products, 1, "单件商品满0减30");
        // both vouchers are in use, so neither is offered again
        assertEquals("可使用优惠券(0)", text(choices(products, 0).getChildAt(0), R.id.label));
    }

    @Test
    public void aLabelRowReusedAfterAScrollSelectsNothing() {
        // Ten vouchers under the same event id make the popup list long enough that scrolling
        // reuses rows.
        for (int i = 0; i < 10; i++) {
            addVoucher("16", 30, "null");
        }
        addRow(1001, "M");
        addDefaultContact();
        SubmitOrderActivity submit = openFromCart();
        RecyclerView products = (RecyclerView) submit.findViewById(R.id.productList);
        products.getChildAt(0).findViewById(R.id.couponLayout).performClick();
        RecyclerView choices = (RecyclerView) latestPopup().getContentView().findViewById(R.id.recyclerView);
        choices.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 480, 400);
        choices.scrollBy(0, 10000);
        for (int i = 0; i < choices.getChildCount(); i++) {
            // Clicking any row labelled vip会员折扣 must leave the popup open and the 50 discount
            // unchanged.
            if ("vip会员折扣".equals(text(choices.getChildAt(i), R.id.label))) {
                choices.getChildAt(i).performClick();
            }
        }
        assertTrue(latestPopup().isShowing());
        assertEquals("-￥50", text(submit, R.id.productAllCoupon));
    }

    @Test
    public void failScreenWithoutAnAmountRepaysByAlipay() {
        addRow(1008, "S");
        addDefaultContact();
        Intent failed = submitUnpaidAlipayOrder(openFromCart()).intent;
        // Without KEY_PAY_MONEY, the result screen has no amount to show, and the paid text ends
        // without one.
        failed.getBundleExtra("KEY_BUNDLE").remove("KEY_PAY_MONEY");
        final SubmitOrderSuccessActivity result = openResult(failed);
        result.findViewById(R.id.rightBtn).performClick();
        View pop = latestPopup().getContentView();
        pop.findViewById(R.id.aliWayPop).performClick();
        PayTask.answerNextPaid();
        server.state().markPaid(36890);
        pop.findViewById(R.id.rePayBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.isFinishing();
            }
        });
        SubmitOrderSuccessActivity paid = openResult(shadowOf(result).getNextStartedActivity());
        assertEquals("您已使用支付宝/银联成功支付", text(paid, R.id.type));
    }
}
