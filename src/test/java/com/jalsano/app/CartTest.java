/*
 * Robolectric tests cover the cart, both as MainActivity's cart tab and as CartActivity, against
 * the stub server. addRow writes cart rows for user 10001 straight into the server's carts table,
 * usually before login, so the first cart load already sees them. openCartTab and waitLoaded bring
 * the tab up and wait until the list is bound. Selection, edit-mode deletion, sold-out rows and
 * the login detour are then checked against both the views and the server rows. The last two tests
 * call CartModel directly and read its outcome through an Answer.
 */
package com.jalsano.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalsano.app.activities.CartActivity;
import com.jalsano.app.activities.Login;
import com.jalsano.app.activities.MainActivity;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.activities.SubmitOrderActivity;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.fragments.FragmentCart;
import com.jalsano.app.helpers.CartManager;
import com.jalsano.app.models.CartItem;
import com.jalsano.app.models.CartModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.J;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: the cart in MainActivity's cart tab and in CartActivity. */
public class CartTest extends AppTestCase {

    /** A cart row of the seed account, as the product page's add to cart leaves it. */
    private int addRow(int productId, String measure) {
        // insert returns the stored row; its generated "id" is returned so a test can later check
        // which row survived a delete.
        return (Integer) server.state().carts.insert(J.map("product_id", productId, "measure", measure,
                "client", "android", "user_id", 10001, "created_at", J.now())).get("id");
    }

    /**
     * Runs main-looper work that falls due within one second, enough for fragment transactions and
     * posted UI updates.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The list is looked up first because R.id.recyclerView is absent until the cart view exists.
     * The wait ends only when it exists and the loading view is gone.
     */
    private static void waitLoaded(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.recyclerView) != null
                        && activity.findViewById(R.id.loading_request).getVisibility() == View.GONE;
            }
        });
        // the cart, its products and the recommendations, each one request
        settled();
        // After settled(), this idle lets the adapter lay out its rows so getChildAt returns real
        // views.
        idle();
    }

    /**
     * Idling after setup and again after the tab click lets the cart fragment be attached and
     * start its load.
     */
    private MainActivity openCartTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.tabCart).performClick();
        idle();
        return main;
    }

    /**
     * In the cart layout R.id.recyclerView is a ListView, not a RecyclerView.
     */
    private static ListView rows(Activity activity) {
        return (ListView) activity.findViewById(R.id.recyclerView);
    }

    private static void confirm() {
        // Accepts the delete confirmation dialog, matched by its message text.
        accept("是否删除选中商品?");
    }

    @Test
    public void cartTabListsRowsAndHandsTheSelectionToSubmitOrder() {
        addRow(1001, "M");
        addRow(1005, "S");
        login();
        MainActivity main = openCartTab();
        waitLoaded(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentCart);
        // The tab badge counts the cart rows: two inserted rows give "2".
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.main_cart_num));
        ListView list = rows(main);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("纯棉圆领T恤", text(first, R.id.name));
        assertTrue(text(first, R.id.colorSize).contains("尺码: M"));

        // Tapping the circle selects one row. The buy button then shows the count, "结算(1)", and
        // the total equals that single row's price.
        first.findViewById(R.id.circle).performClick();
        idle();
        assertEquals("结算(1)", text(main.getWindow().getDecorView(), R.id.buyBtn));
        assertEquals("总额: " + text(first, R.id.price), text(main.getWindow().getDecorView(), R.id.allPrice));
        // The selection reaches submit order through the CartManager singleton, which after the
        // click holds only row 1001 and its product summary.
        main.findViewById(R.id.buyBtn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, CartManager.getInstance().getRetailCartArrayList().size());
        assertEquals(1001, CartManager.getInstance().getRetailCartArrayList().get(0).getProduct_id());
        assertEquals(1001, CartManager.getInstance().getProductSummaryArrayList().get(0).getId());
    }

    @Test
    public void editModeDeletesTheSelectedRowsOnTheServer() {
        addRow(1001, "M");
        final int kept = addRow(1005, "S");
        login();
        final MainActivity main = openCartTab();
        waitLoaded(main);
        // With nothing selected, checkout is refused with a toast and no activity is started.
        main.findViewById(R.id.buyBtn).performClick();
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());

        // Edit mode relabels the edit button 完成 and turns the buy button into delete. There, the
        // row's maskContainer does the selecting.
        main.findViewById(R.id.c_edit).performClick();
        idle();
        assertEquals("完成", text(main.getWindow().getDecorView(), R.id.c_edit));
        rows(main).getChildAt(0).findViewById(R.id.maskContainer).performClick();
        idle();
        assertEquals("删除(1)", text(main.getWindow().getDecorView(), R.id.buyBtn));
        main.findViewById(R.id.buyBtn).performClick();
        confirm();
        // The list shrinks to one row only after the server reply, so the count is polled. Then
        // the server keeps just the row whose id was saved as kept, and the badge drops to "1".
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(main).getAdapter().getCount() == 1;
            }
        });
        assertEquals(1, server.state().carts.rows.size());
        assertEquals(kept, server.state().carts.rows.get(0).get("id"));
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.main_cart_num));
    }

    @Test
    public void soldOutRowIsMarkedAndLeftOutOfSelectAll() {
        addRow(1001, "M");
        addRow(1003, "S");
        login();
        final MainActivity main = openCartTab();
        waitLoaded(main);
        // Product 1003 is shown as sold out in the second row, and only that row shows
        // disableText.
        View soldOut = rows(main).getChildAt(1);
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.disableText).getVisibility());
        assertEquals(View.GONE, rows(main).getChildAt(0).findViewById(R.id.disableText).getVisibility());

        // Select all skips the sold-out row, so only one row is counted.
        main.findViewById(R.id.allCheck).performClick();
        idle();
        assertEquals("结算(1)", text(main.getWindow().getDecorView(), R.id.buyBtn));

        // its own delete button takes it out of the cart
        soldOut.findViewById(R.id.btnDelete).performClick();
        confirm();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.state().carts.rows.size() == 1;
            }
        });
        assertEquals(1001, server.state().carts.rows.get(0).get("product_id"));
    }

    @Test
    public void emptyCartFromProductPageShowsRecommendations() {
        login();
        Bundle bundle = new Bundle();
        // This bundle marks the cart as opened from a product page, which shows the back button.
        // With no rows the empty layout appears with eight recommendations.
        bundle.putString("KEY_FROM_SINGLEPRODUCT", "VAULE_FROM_SINGLEPRODUCT");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartActivity.class).putExtra("KEY_BUNDLE", bundle);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, intent).setup().get();
        waitLoaded(cart);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.back).getVisibility());
        GridView grid = (GridView) cart.findViewById(R.id.recommendGrid);
        assertEquals(8, grid.getAdapter().getCount());

        // A recommendation opens the product page. Only the range of its productId is checked, not
        // a particular product.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(SingleProductActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBundleExtra("KEY_BUNDLE").getInt("productId") > 1000);
    }

    @Test
    public void loggedOutCartTabAsksForLoginFirst() {
        addRow(1001, "M");
        MainActivity main = openCartTab();
        // While logged out, the cart tab starts Login for a result with MainActivity's cart
        // request code instead of showing the cart.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Login.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_FROM_MAINACTIVITY_CART, request.requestCode);

        login();
        idle();
        // Feeding RESULT_OK back for that request, after login(), makes MainActivity show the cart
        // fragment, which then loads the one seeded row.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentCart);
        waitLoaded(main);
        assertEquals(1, rows(main).getAdapter().getCount());
    }

    @Test
    public void cartThatFailsToLoadEndsTheLoadingWithAMessage() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // settled() lets the start-up requests finish first, so that stopping the server makes
        // only the cart load fail. That failure must toast and hide the loading view.
        settled();
        StubServer.stop();
        main.findViewById(R.id.tabCart).performClick();
        toasted("网络错误，请稍候再试");
        assertEquals(View.GONE, main.findViewById(R.id.loading_request).getVisibility());
    }

    @Test
    public void longPressOnARowAsksToDeleteItAndOpensNoProduct() {
        addRow(1001, "M");
        login();
        MainActivity main = openCartTab();
        waitLoaded(main);
        View row = rows(main).getChildAt(0).findViewById(R.id.container);
        // A long press is made from a DOWN and an UP one second apart in event time, with looper
        // idling between. It must raise the delete dialog and start no product page.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        confirm();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.state().carts.rows.isEmpty();
            }
        });
    }

    @Test
    public void theCartListLoadedAgainHasEachRowOnce() {
        login();
        addRow(1001, "M");
        addRow(1008, "S");
        CartModel model = new CartModel();
        // The same model loads twice. Each answer reads "ok 2", so the second load does not add
        // the rows again on top of the first.
        for (int i = 0; i < 2; i++) {
            Answer<CartItem> answer = new Answer<CartItem>();
            model.loadCartList(answer);
            assertEquals("ok 2", answer.get());
        }
    }

    @Test
    public void aCartReplyWithoutItsRowsIsAnError() throws Exception {
        login();
        // File 9001 holds an empty JSON object. pointAt redirects the model's fetchCartUrl to
        // serve that file, so the reply lacks the cart rows and the answer must begin with
        // "error".
        server.state().files.put("9001", new JsonObject());
        CartModel model = new CartModel();
        pointAt(model, "fetchCartUrl", AppConfig.getApiHost() + "data/common/files/9001/get");
        Answer<CartItem> answer = new Answer<CartItem>();
        model.loadCartList(answer);
        assertTrue(answer.get().startsWith("error"));
    }
}
