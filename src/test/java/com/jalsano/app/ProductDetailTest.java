/*
 * Opens SingleProductActivity with a productId in "KEY_BUNDLE", waits until the loading view is
 * gone or the activity is finishing, and then asserts views, toasts, started intents and the
 * server's cart and favourite rows. Logged-out taps go through loginThroughLoginScreen, which
 * returns RESULT_OK from the Login request so that the screen repeats the tap. Some tests edit
 * product rows in the server state before opening, to reach the missing-product and size-table
 * edge cases.
 */
package com.jalsano.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.jalsano.app.activities.CartActivity;
import com.jalsano.app.activities.Login;
import com.jalsano.app.activities.SingleProductActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 product detail and J13 add to cart / buy now, on SingleProductActivity as the lists open it. */
public class ProductDetailTest extends AppTestCase {

    private ActivityController<SingleProductActivity> controller;

    private SingleProductActivity open(int productId) {
        Bundle bundle = new Bundle();
        bundle.putInt("productId", productId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleProductActivity.class)
                .putExtra("KEY_BUNDLE", bundle);
        controller = Robolectric.buildActivity(SingleProductActivity.class, intent).setup();
        final SingleProductActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checking for finishing covers a missing product, where the screen closes instead
                // of hiding the loading view.
                return activity.isFinishing()
                        || activity.findViewById(R.id.loading_request).getVisibility() == View.GONE;
            }
        });
        // and the cart count that onResume asks for
        settled();
        return activity;
    }

    /** Taps the size button showing this size. */
    private static void tapSize(SingleProductActivity activity, String size) {
        RecyclerView sizes = (RecyclerView) activity.findViewById(R.id.sp_size_recycler);
        for (int i = 0; i < sizes.getChildCount(); i++) {
            View button = sizes.getChildAt(i);
            // Sizes are matched by their visible text and not by position.
            if (text(button, R.id.s_size_text).equals(size)) {
                button.performClick();
                // Idles for a second so that the click's effects run before the next tap.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
        throw new AssertionError("no size " + size);
    }

    private void tap(SingleProductActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Map<String, Object>> carts() {
        return server.state().carts.rows;
    }

    @Test
    public void showsProductColoursSizesInfoAndParams() {
        SingleProductActivity activity = open(1001);
        assertEquals("纯棉圆领T恤", text(activity.getWindow().getDecorView(), R.id.sp_name));
        assertEquals("￥299", text(activity.getWindow().getDecorView(), R.id.sp_price));
        assertEquals("￥590", text(activity.getWindow().getDecorView(), R.id.sp_market_price));
        assertEquals("颜色: 白色", text(activity.getWindow().getDecorView(), R.id.sp_color_text));
        // its own colour first, then the other two of its group; another colour opens its page
        RecyclerView colours = (RecyclerView) activity.findViewById(R.id.sp_color_recycler);
        assertEquals(3, colours.getAdapter().getItemCount());
        // Position 1 is another colour of the group, which opens product 1002.
        colours.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1002, shadowOf(activity).getNextStartedActivity().getBundleExtra("KEY_BUNDLE").getInt("productId"));
        RecyclerView sizes = (RecyclerView) activity.findViewById(R.id.sp_size_recycler);
        assertEquals(4, sizes.getChildCount());
        assertEquals("S", text(sizes.getChildAt(0), R.id.s_size_text));
        assertEquals("XL", text(sizes.getChildAt(3), R.id.s_size_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sp_buy_layout).getVisibility());

        // info tab: the id row and one row per attribute, three images, the brand, similar products
        ListView properties = (ListView) activity.findViewById(R.id.s_properties);
        assertEquals(3, properties.getAdapter().getCount());
        assertEquals(3, ((ListView) activity.findViewById(R.id.s_image_scroll)).getAdapter().getCount());
        assertTrue(text(activity.getWindow().getDecorView(), R.id.s_brand_name).length() > 0);
        RecyclerView same = (RecyclerView) activity.findViewById(R.id.matchRecycler);
        assertEquals(4, same.getAdapter().getItemCount());

        // a similar product opens its own page
        same.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1002, next.getBundleExtra("KEY_BUNDLE").getInt("productId"));

        // params tab: header 原码,通用 plus the category's measures, one row per size
        tap(activity, R.id.sp_params_tab);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView table = (RecyclerView) activity.findViewById(R.id.s_size_table);
        assertEquals(4, ((GridLayoutManager) table.getLayoutManager()).getSpanCount());
        // Four columns: a header row of 4 cells plus 4 sizes with 4 cells each, 20 in all.
        // Position 2 is the third header cell, and position 6 is the third cell of the first size
        // row.
        assertEquals(4 + 4 * 4, table.getAdapter().getItemCount());
        assertEquals("胸围", text(table.findViewHolderForAdapterPosition(2).itemView, R.id.text));
        assertEquals("88", text(table.findViewHolderForAdapterPosition(6).itemView, R.id.text));
    }

    /** Logged out, a tap asks for the login first and the screen carries on with the same tap after it. */
    private void loginThroughLoginScreen(SingleProductActivity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Login.class.getName(), request.intent.getComponent().getClassName());
        login();
        // RESULT_OK after the login makes the screen carry on with the tap that asked for it.
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouriteToggleAsksForLoginThenAddsAndRemoves() {
        final SingleProductActivity activity = open(1005);
        assertEquals("收藏", text(activity.getWindow().getDecorView(), R.id.sp_collect));
        tap(activity, R.id.sp_collect);
        loginThroughLoginScreen(activity);
        toasted("已经成功收藏了商品");
        assertEquals("已收藏", text(activity.getWindow().getDecorView(), R.id.sp_collect));
        assertEquals(1, server.state().favorites.where("product_id", 1005).size());

        // a new visit finds it collected; tapping again removes it on the server
        final SingleProductActivity again = open(1005);
        assertEquals("已收藏", text(again.getWindow().getDecorView(), R.id.sp_collect));
        tap(again, R.id.sp_collect);
        assertEquals("收藏", text(again.getWindow().getDecorView(), R.id.sp_collect));
        // The removal reaches the server asynchronously, so the test waits for the favourites to
        // be empty.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.state().favorites.rows.isEmpty();
            }
        });
    }

    @Test
    public void addToCartNeedsAnInStockSizeAndBuyNowOpensTheCart() {
        login();
        final SingleProductActivity activity = open(1001);
        tap(activity, R.id.sp_add_cart);
        assertEquals("请选择尺码", ShadowToast.getTextOfLatestToast());
        // XL is sold out: tapping it chooses nothing
        tapSize(activity, "XL");
        tap(activity, R.id.sp_add_cart);
        assertEquals("请选择尺码", ShadowToast.getTextOfLatestToast());
        assertTrue(carts().isEmpty());

        tapSize(activity, "M");
        tap(activity, R.id.sp_add_cart);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已加入购物车".equals(ShadowToast.getTextOfLatestToast())
                        && activity.findViewById(R.id.sp_cart_num).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(1, carts().size());
        assertEquals(1001, carts().get(0).get("product_id"));
        assertEquals("M", carts().get(0).get("measure"));
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.sp_cart_num));

        // Buy now adds a second cart row and then opens CartActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(activity, R.id.sp_buy_now);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        assertEquals(2, carts().size());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("VAULE_FROM_SINGLEPRODUCT", next.getBundleExtra("KEY_BUNDLE").getString("KEY_FROM_SINGLEPRODUCT"));
    }

    @Test
    public void addToCartLoggedOutLogsInFirstThenAdds() {
        // a product without sizes needs no size
        final SingleProductActivity activity = open(1009);
        // A product with no sizes hides the size list and needs no size chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.sp_size_recycler).getVisibility());
        tap(activity, R.id.sp_add_cart);
        assertTrue(carts().isEmpty());
        loginThroughLoginScreen(activity);
        toasted("已加入购物车");
        assertEquals(1, carts().size());
        assertNull(carts().get(0).get("measure"));
    }

    @Test
    public void soldOutProductShowsSoldOut() {
        SingleProductActivity activity = open(1003);
        assertEquals(View.GONE, activity.findViewById(R.id.sp_buy_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sp_sell_out).getVisibility());
    }

    @Test
    public void missingProductClosesTheScreen() {
        SingleProductActivity activity = open(9999);
        assertTrue(activity.isFinishing());
        assertEquals("此商品已下架或者不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productWithoutNameClosesTheScreen() {
        // An empty name is treated like a missing product.
        server.state().products.get(1001).addProperty("name", "");
        SingleProductActivity activity = open(1001);
        assertTrue(activity.isFinishing());
        assertEquals("此商品已下架或者不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankLastCellsKeepTheirColumns() {
        // Two rows separated by \r\n with empty trailing cells, each still 4 cells wide: 4 header
        // cells + 2 × 4 = 12. Position 4 is "S" and position 8, the first cell of the second row,
        // is "M".
        server.state().product(1001).addProperty("measure_table", "S,S,88,\r\nM,M,,");
        SingleProductActivity activity = open(1001);
        tap(activity, R.id.sp_params_tab);
        RecyclerView table = (RecyclerView) activity.findViewById(R.id.s_size_table);
        assertEquals(4 + 2 * 4, table.getAdapter().getItemCount());
        assertEquals("M", text(table.findViewHolderForAdapterPosition(8).itemView, R.id.text));
    }
}
