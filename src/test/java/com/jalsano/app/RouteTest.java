/*
 * Checks how RouteHelper turns deep-link strings into activity starts. Before each test, a
 * ListPageActivity is built from a link parsed by DeepLink, and it becomes the page from which
 * context-free routes are started. route and the tests read the intent that page started for a
 * result; opens then checks the target class and FLAG_ACTIVITY_CLEAR_TOP and returns the
 * PAGE_PARAMS bundle for the parameter checks. Links arrive either through changePage(link), with
 * no context, or through changePage(list, link, true), from a screen.
 */
package com.jalsano.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.jalsano.app.activities.ListPageActivity;
import com.jalsano.app.activities.Login;
import com.jalsano.app.activities.MainActivity;
import com.jalsano.app.activities.RegisterPassword;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.base.DeepLink;
import com.jalsano.app.helpers.RouteHelper;
import com.jalsano.app.utils.ChangeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J34: RouteHelper's channels and popups and the deep-link strings it and DeepLink read. */
public class RouteTest extends AppTestCase {

    /**
     * Set before every test, and read by route for the intents it started.
     */
    private ListPageActivity list;

    /** A list page as a home banner's deep link opens it; it becomes RouteHelper's page handler. */
    @Before
    public void openListPage() {
        // The title is percent-encoded once and shows as "Corvin腕表" on the page.
        Bundle link = DeepLink.parseDeepLinkStrToBundle("subapp=productGrid&brand_id=3&title=Corvin%E8%85%95%E8%A1%A8");
        assertTrue(DeepLink.isListPage(link));
        Intent intent = new Intent().putExtra(ChangeActivity.KEY_BUNDLE, link);
        list = Robolectric.buildActivity(ListPageActivity.class, intent).setup().get();
        assertEquals("Corvin腕表", ((TextView) list.findViewById(R.id.listpage_title)).getText().toString());
    }

    /** Routes a link as Login's loginFailPage does (no context: the list page starts it). */
    private ShadowActivity.IntentForResult route(String link) {
        RouteHelper.changePage(link);
        return shadowOf(list).getNextStartedActivityForResult();
    }

    private static Bundle opens(ShadowActivity.IntentForResult started, Class<?> page) {
        assertEquals(page.getName(), started.intent.getComponent().getClassName());
        // A nonzero AND with FLAG_ACTIVITY_CLEAR_TOP means the flag is set on every routed start.
        assertTrue((started.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return started.intent.getBundleExtra(RouteHelper.PAGE_PARAMS);
    }

    @Test
    public void channelsAndPopupsOpenTheirScreens() {
        ShadowActivity.IntentForResult index = route("channel=index");
        assertEquals("index", opens(index, MainActivity.class).getString(RouteHelper.CHANNEL));
        // Routed without a context, the start uses ListPageActivity.REQUEST_CODE. From a screen it
        // uses 0, as the next test checks.
        assertEquals(ListPageActivity.REQUEST_CODE, index.requestCode);
        // RouteHelper keeps the last link it routed as the current page's deep link.
        assertEquals("channel=index", RouteHelper.getCurrentPageDeepLink());

        opens(route("channel=register"), RegisterPassword.class);
        opens(route("popup=login"), Login.class);
        // the channel is read before the popup
        opens(route("channel=index&popup=login"), MainActivity.class);
        // SearchPageFragment's channel leads nowhere
        assertNull(route("channel=productList&keyword=x"));
    }

    @Test
    public void singleProductAndProductGridLinksOpenPagesThatShowThem() {
        // as Login's targetRouter is routed: from a screen, for a result
        RouteHelper.changePage(list, "popup=singleProduct&productId=1005", true);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        assertEquals("1005", opens(started, SingleProductActivity.class).getString(RouteHelper.PRODUCT_ID));
        final SingleProductActivity product = Robolectric.buildActivity(SingleProductActivity.class, started.intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once product 1005's name, loaded from the stub server, is on the
                // page.
                return "羊毛双排扣大衣".equals(((TextView) product.findViewById(R.id.sp_name)).getText().toString());
            }
        });

        // values arrive URL-encoded twice
        RouteHelper.changePage(list, "subapp=productGrid&keyword=%25E5%25A4%25A7%25E8%25A1%25A3", true);
        started = shadowOf(list).getNextStartedActivityForResult();
        // Decoding twice gives the keyword: "%25E5%25A4%25A7%25E8%25A1%25A3" first becomes
        // "%E5%A4%A7%E8%A1%A3", then "大衣".
        assertEquals("大衣", opens(started, ListPageActivity.class).getString(RouteHelper.KEYWORD));
        final ListPageActivity results = Robolectric.buildActivity(ListPageActivity.class, started.intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = (GridView) results.findViewById(R.id.list_page_gridview);
                // The grid, its adapter and at least one item are all checked, so the wait ends
                // only once search results have been shown.
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        });
        assertEquals("大衣", ((TextView) results.findViewById(R.id.listpage_title)).getText().toString());
    }

    @Test
    public void aKeywordWithAPercentSignEncodedOnceOpensItsList() {
        RouteHelper.changePage(list, "subapp=productGrid&keyword=100%25%E7%BE%8A%E6%AF%9B", true);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // One decode gives "100%羊毛". A second would find a "%" not followed by two hex digits, and
        // the expected keyword shows that the once-decoded value is kept.
        assertEquals("100%羊毛", opens(started, ListPageActivity.class).getString(RouteHelper.KEYWORD));
    }
}
