/*
 * Robolectric tests that open SpecialListPageActivity the way a home theme does, then check the
 * product grid against the stub server. Each test builds the page through openTheme and waits with
 * ListPageTest.waitForIds until the container holds the expected product ids in the expected
 * order. The tests then check the header text and picture, the two price orders, opening a
 * product, narrowing through ScreenActivity, the message shown when a filter matches nothing, the
 * end of loading after a failed request, and the grid after recreation.
 */
package com.jalsano.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsano.app.activities.ScreenActivity;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.activities.SpecialListPageActivity;
import com.jalsano.app.base.DeepLink;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J9: a home theme's page, opened as HomeThemeAdapter opens it. */
public class SpecialListPageTest extends AppTestCase {

    /** The theme's deep link plus the header keys HomeThemeAdapter adds. */
    private static ActivityController<SpecialListPageActivity> openTheme(String url, String name, String description) {
        // The deep link's query pairs (subapp, brand_id, title and so on) become bundle keys, and
        // the three k_ header keys are added after them, so the header keys win over any
        // same-named key in the link.
        Bundle b = DeepLink.parseDeepLinkStrToBundle(url);
        b.putString("k_pic", "/image/operation/theme/000/002/7b2.jpg");
        b.putString("k_name", name);
        b.putString("k_description", description);
        // setup() takes the activity through create, start and resume, so the product request
        // starts at once; the activity reads everything from the bundle under KEY_BUNDLE.
        return Robolectric.buildActivity(SpecialListPageActivity.class, new Intent().putExtra("KEY_BUNDLE", b)).setup();
    }

    @Test
    public void themeShowsItsHeaderAndProductsAndSortsByPrice() {
        final SpecialListPageActivity page = openTheme("subapp=productGrid&brand_id=2&title=英伦皮具", "英伦皮具",
                "植鞣牛皮，越用越有味道。").get();
        // The order counts as well as the set: 1013, 1011, 1009, 1010, 1012 is the page's first
        // order for the brand_id=2 products.
        ListPageTest.waitForIds(page.findViewById(R.id.container), 1013, 1011, 1009, 1010, 1012);
        assertEquals(View.GONE, page.mloading.getVisibility());
        assertEquals("英伦皮具", ((TextView) page.findViewById(R.id.title_name)).getText().toString());
        assertEquals("植鞣牛皮，越用越有味道。", ((TextView) page.findViewById(R.id.zhuanchangmiaoshu)).getText().toString());
        // The header picture loads asynchronously, so the check is polled, and each poll advances
        // the main looper by 100 ms.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the header picture from the image host, not the loading or failure drawable;
                // Volley's ImageLoader hands out its answers 100 ms late
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                ImageView img = (ImageView) page.findViewById(R.id.zhuanchang_img);
                // A drawable made from a resource has a positive resource id, so a non-positive id
                // means the view holds the loaded picture rather than either placeholder.
                return img.getDrawable() != null && shadowOf(img.getDrawable()).getCreatedFromResId() <= 0;
            }
        });

        // Each tap on the price tab gives a new order; the second tap produces a different order
        // from the first, which shows that the tab switches between two price orders.
        page.findViewById(R.id.tab_price).performClick();
        ListPageTest.waitForIds(page.findViewById(R.id.container), 1011, 1013, 1012, 1009, 1010);
        page.findViewById(R.id.tab_price).performClick();
        ListPageTest.waitForIds(page.findViewById(R.id.container), 1009, 1010, 1012, 1011, 1013);

        GridView grid = (GridView) page.findViewById(R.id.list_page_gridview);
        // performItemClick needs a view, so the adapter builds one for position 0, which holds
        // 1009 after the second sort; that id must reach SingleProductActivity inside its bundle.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SingleProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1009, next.getBundleExtra("KEY_BUNDLE").getInt("productId"));
    }

    @Test
    public void themeFilterNarrowsItsProducts() {
        ActivityController<SpecialListPageActivity> page = openTheme("subapp=productGrid&recent=1&title=本周新品", "本周新品",
                "每周上新，先到先得。");
        ListPageTest.waitForIds(page.get().findViewById(R.id.container), 1001, 1002, 1013, 1018, 1006);
        // The page is paused and stopped before the filter screen opens, as it would be when
        // another screen covers it.
        page.pause().stop();
        ScreenActivity screen = ScreenTest.openFilter(page.get());
        ScreenTest.tapTab(screen, "性别");
        ScreenTest.tapOption(screen, "男");
        ScreenTest.confirm(screen, page);
        // After choosing 男 under 性别, only 1001 and 1002 of the five products remain.
        ListPageTest.waitForIds(page.get().findViewById(R.id.container), 1001, 1002);
    }

    @Test
    public void themeWhoseFilterMatchesNothingSaysSoInsteadOfRecommending() {
        // the 卢米之家 products are all for no gender
        final SpecialListPageActivity page = openTheme("subapp=productGrid&fbrand=4&ftarget=女&title=她的家", "她的家",
                "餐桌上的法式生活。").get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The empty view appears only after the filtered request has answered, so the
                // check is polled rather than asserted once.
                return page.findViewById(R.id.filter_empty_view).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("没有符合条件的商品", ((TextView) page.findViewById(R.id.filter_empty_view)).getText().toString());
        // When nothing matches, the sort tabs and the loading view are hidden and no fragment is
        // placed in list_page_holder, so the page shows the message and nothing in its place.
        assertEquals(View.GONE, page.mRadioGroup.getVisibility());
        assertEquals(View.GONE, page.mloading.getVisibility());
        assertNull(page.getSupportFragmentManager().findFragmentById(R.id.list_page_holder));
    }

    @Test
    public void themeThatFailsToLoadEndsTheLoading() {
        // With the stub server stopped, the product request fails, and AppTestCase's loaded() is
        // then given the page to check.
        StubServer.stop();
        loaded(openTheme("subapp=productGrid&brand_id=2&title=英伦皮具", "英伦皮具", "").get());
    }

    @Test
    public void aRecreatedThemeShowsItsProductsAgain() {
        ActivityController<SpecialListPageActivity> page = openTheme("subapp=productGrid&brand_id=2&title=英伦皮具", "英伦皮具",
                "植鞣牛皮，越用越有味道。");
        ListPageTest.waitForIds(page.get().findViewById(R.id.container), 1013, 1011, 1009, 1010, 1012);
        // settled() runs before recreate, so the first load has finished before the activity is
        // rebuilt.
        settled();
        // recreate() destroys the activity and builds a new one from the same intent; the new
        // instance must load the same five ids in the same order.
        page.recreate();
        ListPageTest.waitForIds(page.get().findViewById(R.id.container), 1013, 1011, 1009, 1010, 1012);
    }
}
