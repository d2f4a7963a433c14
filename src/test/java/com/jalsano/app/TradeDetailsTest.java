/*
 * Robolectric tests drive the order detail screen against the stub server's state. Each test seeds
 * or moves a trade through server.state(), opens the screen with the bundle the order list sends,
 * and reads the rendered views back. Actions are exercised by tapping buttons, then either waiting
 * for the loading_handle overlay to hide or reading the next started intent. Afterwards the
 * server's trade record is checked to confirm what the screen sent. open must run first in each
 * test, because it sets the detail field that the text and waitHandled helpers read.
 */
package com.jalsano.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.jalsano.app.activities.ExpressActivity;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.activities.SubmitOrderSuccessActivity;
import com.jalsano.app.activities.TradeDetailsActivity;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.models.DeliveryItem;
import com.jalsano.app.models.DeliveryModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: one order's detail as the order list opens it, with its latest delivery step and its actions. */
public class TradeDetailsTest extends AppTestCase {

    /**
     * Set by open and read by every helper below. A helper called before open sees null.
     */
    private TradeDetailsActivity detail;

    /** A trade of the seed user, made two days ago as an order of 1008/S (219) with the VIP 5% (208) and the delivery fee (15). */
    private void trade(int id, String status) {
        // The unit JSON names product 1008 in measure S with a percent of 5. The screen turns that
        // percent into the -￥11 discount line.
        addTrade(id, status, 2, "{\"id\": 33890, \"product_id\": 1008, \"measure\": \"S\", \"percent\": \"5\"}");
    }

    /** The detail screen as MyOrderFragment starts it (KEY_TRADE_ID in KEY_BUNDLE), once it has loaded. */
    private TradeDetailsActivity open(int id) {
        // The seed user is logged in before the screen starts, so the trade load that setup
        // triggers runs as that user.
        login();
        // The trade id goes inside a nested Bundle stored under "KEY_BUNDLE", not as a plain extra
        // on the intent.
        Bundle extra = new Bundle();
        extra.putInt(TradeDetailsActivity.KEY_TRADE_ID, id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeDetailsActivity.class).putExtra("KEY_BUNDLE", extra);
        // setup runs create, start and resume. The activity is kept in the field for the helpers.
        detail = Robolectric.buildActivity(TradeDetailsActivity.class, intent).setup().get();
        // Blocks until the first load has finished, so the assertions that follow read filled
        // views rather than placeholders.
        loaded(detail);
        return detail;
    }

    private String text(int id) {
        return text(detail, id);
    }

    private void waitHandled() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Actions show loading_handle while their request runs. GONE means the reply was
                // handled, whether it succeeded or failed.
                return detail.findViewById(R.id.loading_handle).getVisibility() == View.GONE;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> trade(int id) {
        // The record is looked up at each call, so a later call reflects status changes made by
        // the screen's own requests.
        return server.state().trades.find(id);
    }

    @Test
    public void aShippedOrderShowsItsLatestStepAndIsReceived() {
        // The trade moves one step at a time from audit to receive, the state in which the screen
        // offers 查看物流 and 确认收货.
        trade(36890, "audit");
        server.state().moveTrade(36890, "prepare");
        server.state().moveTrade(36890, "ship");
        server.state().moveTrade(36890, "receive");
        open(36890);
        assertEquals("订单详情", text(R.id.toolbarCenterName));
        assertEquals("待收货", text(R.id.status));
        assertEquals("订单编号:  " + trade(36890).get("identifier"), text(R.id.number));
        // The time label drops the "T" separator and the "+08:00" suffix, so "…T10:00:00+08:00"
        // shows as "… 10:00:00". Note that the number label above has two spaces after its colon
        // and this one has one.
        assertEquals("下单时间: " + ((String) trade(36890).get("created_at")).replace("T", " ").replace("+08:00", ""), text(R.id.time));
        assertEquals("张三", text(R.id.addressName));
        assertEquals("13900000000", text(R.id.addressPhone));
        assertEquals("北京市北京市东城区中山路1号", text(R.id.address));
        // Worked total: 219 for the goods, minus 5% of 219 (10.95, shown as 11), plus a 15 fee
        // because 219 is under the 299 free-delivery line. 219 − 11 + 15 = 223.
        assertEquals("￥219", text(R.id.productAllPrice));
        assertEquals("-￥11", text(R.id.productAllCoupon));
        assertEquals("订单金额满299免运费", text(R.id.productAllExpensesDescription));
        assertEquals("￥15", text(R.id.productAllExpenses));
        assertEquals("￥223", text(R.id.allPrice));
        // the latest delivery step
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.delivery_text).equals("北京转运中心");
            }
        });
        List<Map<String, Object>> history = (List<Map<String, Object>>) trade(36890).get("_history");
        // The time shown belongs to the last entry of the trade's _history list.
        assertEquals(history.get(history.size() - 1).get("time"), text(R.id.delivery_time));

        RecyclerView products = (RecyclerView) detail.findViewById(R.id.productList);
        // getChildAt(0) only works once the list is laid out. The trade has a single unit, so it
        // is the only child.
        View product = products.getChildAt(0);
        assertEquals("V领针织T恤", text(product, R.id.name));
        assertEquals("灰色    S", text(product, R.id.colorSize));
        assertEquals("￥219", text(product, R.id.discount));
        tap(product);
        Intent single = nextStarted(detail);
        assertEquals(SingleProductActivity.class.getName(), single.getComponent().getClassName());
        // The product id reaches SingleProductActivity as a String under "productId", even though
        // it is numeric in the trade.
        assertEquals("1008", single.getBundleExtra("KEY_BUNDLE").getString("productId"));

        assertEquals("查看物流", text(R.id.btnLeft));
        tap(detail.findViewById(R.id.btnLeft));
        Intent express = nextStarted(detail);
        assertEquals(ExpressActivity.class.getName(), express.getComponent().getClassName());
        Bundle extras = express.getBundleExtra("KEY_BUNDLE");
        // In this bundle the order id is an int, while the courier name and tracking number are
        // strings under the "sKEY_" keys.
        assertEquals(36890, extras.getInt("sKEY_ORDER_ID"));
        assertEquals("顺丰速运", extras.getString("sKEY_DELIVERY_NAME"));
        assertEquals(trade(36890).get("delivery_identifier"), extras.getString("sKEY_DELIVERY_NUMBER"));
        // The delivery row opens the same ExpressActivity as the 查看物流 button.
        tap(detail.findViewById(R.id.delivery_layout));
        assertEquals(ExpressActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

        assertEquals("确认收货", text(R.id.btnSure));
        // Confirming receipt moves the server trade to complete. The screen then shows 已完成 and
        // hides the whole bottom action bar.
        tap(detail.findViewById(R.id.btnSure));
        waitHandled();
        assertEquals("已完成", text(R.id.status));
        assertEquals(View.GONE, detail.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals("complete", trade(36890).get("status"));
    }

    @Test
    public void aCompletedOrderShowsWhereItWasSigned() {
        // 36889 is a completed trade already in the seed data, so no trade is added here.
        open(36889);
        assertEquals("已完成", text(R.id.status));
        assertEquals(View.GONE, detail.findViewById(R.id.bottomLayout).getVisibility());
        // When delivery is free, the fee row reads 免运费 and the threshold description is hidden
        // instead of showing text.
        assertEquals("免运费", text(R.id.productAllExpenses));
        assertEquals(View.GONE, detail.findViewById(R.id.productAllExpensesDescription).getVisibility());
        assertEquals("￥16800", text(R.id.allPrice));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.delivery_text).equals("北京市朝阳区");
            }
        });
    }

    @Test
    public void aReceiptConfirmedElsewhereFails() {
        trade(36890, "receive");
        open(36890);
        // The server moves the trade on after the screen has loaded, so the screen still offers
        // 确认收货 for a trade that is already complete.
        server.state().moveTrade(36890, "complete");
        tap(detail.findViewById(R.id.btnSure));
        // The failed confirm shows 收货失败, leaves the status untouched and still hides the overlay,
        // so the user is not stuck behind it.
        toasted("收货失败");
        assertEquals("待收货", text(R.id.status));
        assertEquals(View.GONE, detail.findViewById(R.id.loading_handle).getVisibility());
    }

    @Test
    public void anUnpaidOrderIsCancelled() {
        trade(36890, "pay");
        open(36890);
        assertEquals("待付款", text(R.id.status));
        // An unpaid order has no delivery yet, so the whole delivery block is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.delivery_layout_out).getVisibility());
        assertEquals("取消订单", text(R.id.btnLeft));
        tap(detail.findViewById(R.id.btnLeft));
        // Accepts the confirmation dialog, using the same helper as the order list tests.
        MyOrderTest.confirm();
        waitHandled();
        assertEquals("已取消", text(R.id.status));
        assertEquals(View.GONE, detail.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals("cancel", trade(36890).get("status"));
    }

    @Test
    public void anOrderPaidMeanwhileIsNotCancelled() {
        trade(36890, "pay");
        open(36890);
        // The server marks the trade paid after the screen loaded, so the cancel request meets an
        // order that can no longer be cancelled.
        server.state().moveTrade(36890, "audit");
        tap(detail.findViewById(R.id.btnLeft));
        MyOrderTest.confirm();
        waitHandled();
        assertEquals("待付款", text(R.id.status));
        // After the refused cancel the action bar stays visible, so the user can still act on the
        // order.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals("audit", trade(36890).get("status"));
    }

    /** Taps 立即付款 and pays the way picked in the popup (null: cash on delivery, picked first). */
    private void repay(Integer way) {
        tap(detail.findViewById(R.id.btnSure));
        // The payment-way popup is found as the application's most recent PopupWindow.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // With way null nothing is clicked, so the popup's default choice stands.
        if (way != null) {
            popup.findViewById(way).performClick();
        }
        popup.findViewById(R.id.rePayBtn).performClick();
    }

    @Test
    public void anUnpaidOrderIsPaidByAlipayOnceTheGatewayTookTheMoney() {
        trade(36890, "pay");
        open(36890);
        assertEquals("立即付款", text(R.id.btnSure));
        // PayTask has not been told to answer paid, so this first Alipay attempt ends as a
        // failure.
        repay(R.id.aliWayPop);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(detail).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult failed = shadowOf(detail).getNextStartedActivityForResult();
        // startActivityForResult is also recorded in the plain started-activity list. This call
        // drains that entry so the later nextStarted sees only the success page.
        shadowOf(detail).getNextStartedActivity();
        assertEquals(TradeDetailsActivity.REQUEST_FROM_PAY_PAIL, failed.requestCode);
        Bundle extras = failed.intent.getBundleExtra("KEY_BUNDLE");
        assertEquals("VALUE_CHOOSE_PAY_FAIL", extras.getString("KEY_CHOOSE_STATE"));
        assertEquals(36890, extras.getInt("KEY_TRADE_ID"));
        // The amount travels as the string "223", the order total worked out in the first test.
        assertEquals("223", extras.getString("KEY_PAY_MONEY"));
        assertEquals("pay", trade(36890).get("status"));

        // Success needs both sides to agree: the PayTask stub answers paid on its next call, and
        // the server records the money.
        PayTask.answerNextPaid();
        server.state().markPaid(36890);
        repay(R.id.aliWayPop);
        Intent paid = nextStarted(detail);
        assertEquals(SubmitOrderSuccessActivity.class.getName(), paid.getComponent().getClassName());
        assertEquals("VALUE_CHOOSE_ALI", paid.getBundleExtra("KEY_BUNDLE").getString("KEY_CHOOSE_STATE"));
        assertEquals("223", paid.getBundleExtra("KEY_BUNDLE").getString("KEY_PAY_MONEY"));
        // After a successful payment the detail screen finishes, leaving the success page on top.
        assertTrue(detail.isFinishing());
        assertEquals("audit", trade(36890).get("status"));
        assertEquals("alipay_wallet", trade(36890).get("payment_service"));
    }

    @Test
    public void anUnpaidOrderIsPaidCashOnDelivery() {
        trade(36890, "pay");
        open(36890);
        // Only the confirm button is pressed, so the popup's default way, cash on delivery, is
        // used.
        repay(null);
        Intent done = nextStarted(detail);
        assertEquals(SubmitOrderSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("VALUE_CHOOSE_DELIVERY", done.getBundleExtra("KEY_BUNDLE").getString("KEY_CHOOSE_STATE"));
        assertTrue(detail.isFinishing());
        assertEquals("audit", trade(36890).get("status"));
        // Cash on delivery moves the trade to audit, the same as a paid order, and records
        // "express" as the payment service.
        assertEquals("express", trade(36890).get("payment_service"));
    }

    @Test
    public void aDeliveryReplyThatIsAnArrayIsAnError() throws Exception {
        DeliveryModel model = new DeliveryModel();
        // the delivery fees file is an array; the query takes in the id and "/delivery_query.json"
        pointAt(model, "url", AppConfig.getApiHost() + "data/common/files/628/get?trade=");
        Answer<DeliveryItem> answer = new Answer<DeliveryItem>();
        model.load(36890, answer);
        // The answer text is both the assertion message and the value checked, so a failure prints
        // the reply that actually came back.
        assertTrue(answer.get(), answer.get().startsWith("error ["));
    }
}
