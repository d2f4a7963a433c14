/*
 * Exercises ListPageActivity against the stub server's product data, opening it from KEY_BUNDLE
 * extras built either by hand or by DeepLink.parseDeepLinkStrToBundle from a query-style string.
 * The static helpers open, ids, waitForIds and title are package-visible. ids unwraps a
 * WrapperListAdapter to read the product JSON objects behind a grid, so header and footer cells
 * never reach the id lists. Tests cover keyword search, the sort tabs, paging on scroll, the
 * recommendation fallback for an empty result, a failed load, several categories at once, a
 * missing brand name, and lifecycle cases where another list is destroyed or the activity is
 * recreated. A product is taken out of stock by adding a zero-valued entry to its measures object
 * before the page opens.
 */
package com.jalsano.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.jalsano.app.activities.ListPageActivity;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.base.DeepLink;
import com.jalsano.app.fragments.RecommendFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J7: the product list as the search, the home tiles and banners open it. */
public class ListPageTest extends AppTestCase {

    /**
     * Builds the bundle from a string such as subapp=productGrid&brand_id=1 and runs setup, so the
     * layout exists when this returns; the list itself arrives later and is awaited with
     * waitForIds.
     */
    static ListPageActivity open(String deepLink) {
        Intent intent = new Intent().putExtra("KEY_BUNDLE", DeepLink.parseDeepLinkStrToBundle(deepLink));
        return Robolectric.buildActivity(ListPageActivity.class, intent).setup().get();
    }

    /** Product ids a list grid shows, in order (without GridViewWithHeaderAndFooter's footer cells). */
    static List<Integer> ids(View screen) {
        return ids(screen, R.id.list_page_gridview);
    }

    /**
     * A missing grid or a missing adapter yields an empty list rather than an exception, so
     * pollers can call this before the grid is filled.
     */
    static List<Integer> ids(View screen, int gridId) {
        GridView grid = (GridView) screen.findViewById(gridId);
        ListAdapter a = grid == null ? null : grid.getAdapter();
        // The header-and-footer grid wraps the real adapter; unwrapping it keeps the footer cells,
        // which are not product objects, out of the loop and its cast.
        a = a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // optInt gives 0 for an item without an id instead of throwing.
            ids.add(((JSONObject) a.getItem(i)).optInt("id"));
        }
        return ids;
    }

    /**
     * Polls until the ids equal expected exactly, in the same order.
     */
    static void waitForIds(final View screen, final Integer... expected) {
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ids(screen).equals(Arrays.asList(expected));
                }
            });
        } catch (AssertionError e) {
            // If waitFor gives up with an AssertionError, this asserts again with assertEquals, so
            // the failure shows the expected and actual id lists instead of a bare timeout.
            assertEquals(Arrays.asList(expected), ids(screen));
        }
    }

    static String title(ListPageActivity page) {
        return ((TextView) page.findViewById(R.id.listpage_title)).getText().toString();
    }

    @Test
    public void keywordSearchListsMatchesAndOpensAProduct() {
        // Built by hand rather than from a deep link, so keyword and key_search are both set as
        // strings.
        Bundle b = new Bundle();
        b.putString("keyword", "腕表");
        b.putString("key_search", "true");
        ListPageActivity page = Robolectric.buildActivity(ListPageActivity.class,
                new Intent().putExtra("KEY_BUNDLE", b)).setup().get();
        View screen = page.findViewById(R.id.container);
        // the sold-out 玫瑰金女士腕表 is left out
        waitForIds(screen, 1014, 1016);
        assertEquals("腕表", title(page));
        GridView grid = (GridView) screen.findViewById(R.id.list_page_gridview);
        // getView with a null convertView builds a fresh cell for position 1, the second result
        // (1016).
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("计时腕表", ((TextView) cell.findViewById(R.id.list_name)).getText().toString());
        assertEquals("￥16800", ((TextView) cell.findViewById(R.id.price_text)).getText().toString());

        // The cell and position 1 passed here must agree; the started intent carries productId as
        // an int, where the home banner passes it as a string.
        grid.performItemClick(cell, 1, 1);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SingleProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1016, next.getBundleExtra("KEY_BUNDLE").getInt("productId"));
    }

    @Test
    public void sortTabsReorderTheBrandBannerList() {
        // The opening order equals the new tab's order, since the last step returns to that tab
        // and expects the same list.
        ListPageActivity page = open("subapp=productGrid&brand_id=1");
        View screen = page.findViewById(R.id.container);
        waitForIds(screen, 1008, 1001, 1002, 1006, 1004, 1005, 1007);
        assertEquals("Aurelio", title(page));

        // The second price tap largely reverses the first tap's order, so the tab changes
        // direction on each tap.
        page.findViewById(R.id.tab_price).performClick();
        waitForIds(screen, 1008, 1001, 1002, 1004, 1007, 1006, 1005);
        page.findViewById(R.id.tab_price).performClick();
        waitForIds(screen, 1005, 1006, 1007, 1004, 1001, 1002, 1008);
        page.findViewById(R.id.tab_discount).performClick();
        waitForIds(screen, 1008, 1006, 1005, 1007, 1001, 1002, 1004);
        page.findViewById(R.id.tab_new).performClick();
        waitForIds(screen, 1008, 1001, 1002, 1006, 1004, 1005, 1007);
    }

    /** The products that arrived within 45 days, their first page of 20 shown and scrolled to its end. */
    private static ListPageActivity newArrivalsScrolledToTheEnd() {
        final ListPageActivity page = open("arrivedAt=45&title=上新");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ids(page.findViewById(R.id.container)).size() == 20;
            }
        });
        ((GridView) page.findViewById(R.id.list_page_gridview)).setSelection(19);
        // Runs the main-looper work the selection posted before the caller goes on checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return page;
    }

    @Test
    public void newArrivalsPageLoadsTheNextPageWhenScrolledToTheEnd() {
        final ListPageActivity page = newArrivalsScrolledToTheEnd();
        View screen = page.findViewById(R.id.container);
        assertEquals("上新", title(page));
        // page 2: 21 of the 22 products in stock arrived within 45 days, not the 登山杖 (50 days)
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ids(page.findViewById(R.id.container)).size() == 21;
            }
        });
        // 1023 is the product that arrived more than 45 days ago and must not appear.
        assertFalse(ids(screen).contains(1023));
    }

    @Test
    public void categoryWithNothingInStockShowsRecommendations() {
        // Both products of category 103 are taken out of stock, so this category's list comes back
        // empty.
        server.state().product(1017).getAsJsonObject("measures").addProperty("", 0);
        server.state().product(1018).getAsJsonObject("measures").addProperty("", 0);
        final ListPageActivity page = open("subapp=productGrid&category1_id=103");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The empty result puts a RecommendFragment in the list holder; polling on the
                // fragment's type does not depend on when that swap happens.
                return page.getSupportFragmentManager().findFragmentById(R.id.list_page_holder) instanceof RecommendFragment;
            }
        });
        assertEquals("家居", title(page));
        // The sort tab group is hidden together with the empty list.
        assertEquals(View.GONE, page.findViewById(R.id.listpage_radioGroup).getVisibility());
        final View holder = page.findViewById(R.id.list_page_holder);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The recommendation grid fills after the fragment appears, under its own id
                // product_list_gridview.
                return !ids(holder, R.id.product_list_gridview).isEmpty();
            }
        });
        // the featured products in stock
        assertEquals(Arrays.asList(1005, 1009, 1014, 1020, 1024), ids(holder, R.id.product_list_gridview));
        GridView grid = (GridView) holder.findViewById(R.id.product_list_gridview);
        // Position 2 of the recommendations is 1014, the third id asserted above.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SingleProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1014, next.getBundleExtra("KEY_BUNDLE").getInt("productId"));
    }

    @Test
    public void listThatFailsToLoadEndsTheLoadingWithAMessage() {
        // Stopping the stub server before the page opens makes the list request fail.
        StubServer.stop();
        ListPageActivity page = open("keyword=腕表");
        toasted("网络错误，请稍候再试");
        assertEquals(View.GONE, page.findViewById(R.id.loading_request).getVisibility());
    }

    @Test
    public void severalCategoriesInFcatListTheirProducts() {
        ListPageActivity page = open("subapp=productGrid&fcat=155,103");
        // fcat takes a comma-separated list of categories; the result holds the products of both
        // 155 and 103 together in one list.
        waitForIds(page.findViewById(R.id.container), 1018, 1014, 1017, 1016);
    }

    @Test
    public void productWithoutABrandNameIsListedWithItsName() {
        ListPageActivity page = open("subapp=productGrid&category1_id=103");
        View screen = page.findViewById(R.id.container);
        waitForIds(screen, 1018, 1017);
        GridView grid = (GridView) screen.findViewById(R.id.list_page_gridview);
        // a reply whose item has no brand_name
        ((JSONObject) grid.getAdapter().getItem(1)).remove("brand_name");
        View cell = grid.getAdapter().getView(1, null, grid);
        // The cell still shows the product's name and price.
        assertEquals("珐琅铸铁锅", text(cell, R.id.list_name));
        assertEquals("￥899", text(cell, R.id.price_text));
    }

    @Test
    public void anEmptyNextPageKeepsTheProductsClickable() {
        // 20 in stock arrived within 45 days: the second page is empty
        server.state().product(1009).getAsJsonObject("measures").addProperty("", 0);
        // With 1009 out of stock exactly 20 products qualify, so the first page is full and the
        // scroll still asks for a second page, which comes back empty.
        ListPageActivity page = newArrivalsScrolledToTheEnd();
        View screen = page.findViewById(R.id.container);
        GridView grid = (GridView) screen.findViewById(R.id.list_page_gridview);
        // settled is called before the click, so the empty page's reply has been handled when the
        // grid is clicked.
        settled();
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // The started intent must carry the id shown at position 1, so the empty page neither
        // cleared nor shifted the adapter's items.
        assertEquals((int) ids(screen).get(1), shadowOf(page).getNextStartedActivity().getBundleExtra("KEY_BUNDLE").getInt("productId"));
    }

    @Test
    public void anEmptyListShowsRecommendationsAfterAnotherListClosed() {
        server.state().product(1017).getAsJsonObject("measures").addProperty("", 0);
        server.state().product(1018).getAsJsonObject("measures").addProperty("", 0);
        // A first list is fully loaded and kept alive through its controller.
        ActivityController<ListPageActivity> other = Robolectric.buildActivity(ListPageActivity.class,
                new Intent().putExtra("KEY_BUNDLE", DeepLink.parseDeepLinkStrToBundle("subapp=productGrid&brand_id=1"))).setup();
        waitForIds(other.get().findViewById(R.id.container), 1008, 1001, 1002, 1006, 1004, 1005, 1007);
        settled();
        // The second list is only created, not started, while the first one still exists.
        ActivityController<ListPageActivity> empty = Robolectric.buildActivity(ListPageActivity.class,
                new Intent().putExtra("KEY_BUNDLE", DeepLink.parseDeepLinkStrToBundle("subapp=productGrid&category1_id=103"))).create();
        // The first list is destroyed between the second list's create and its start; the test
        // depends on that order.
        other.pause().stop().destroy();
        // Even after the other list's teardown, this page's empty result must switch it to
        // recommendations.
        final ListPageActivity page = empty.start().resume().visible().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getSupportFragmentManager().findFragmentById(R.id.list_page_holder) instanceof RecommendFragment;
            }
        });
    }

    @Test
    public void aRecreatedListShowsItsProductsAgain() {
        ActivityController<ListPageActivity> page = Robolectric.buildActivity(ListPageActivity.class,
                new Intent().putExtra("KEY_BUNDLE", DeepLink.parseDeepLinkStrToBundle("subapp=productGrid&brand_id=1"))).setup();
        waitForIds(page.get().findViewById(R.id.container), 1008, 1001, 1002, 1006, 1004, 1005, 1007);
        settled();
        // recreate tears the activity down and creates a new instance, so page.get() must be
        // called again afterwards to reach the new views.
        page.recreate();
        waitForIds(page.get().findViewById(R.id.container), 1008, 1001, 1002, 1006, 1004, 1005, 1007);
    }
}
