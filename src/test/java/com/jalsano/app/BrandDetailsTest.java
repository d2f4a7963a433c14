/*
 * Robolectric tests drive the brand page against the stub server that AppTestCase exposes as
 * `server`. They cover its product list and sort tabs, the brand story page it starts, the filter
 * screen, and following the brand with and without a login. Most tests start from openBrand.
 * Asynchronous work is awaited either by polling with waitFor or by idling the main looper.
 * Following is checked both on screen and in the server's fanships rows.
 */
package com.jalsano.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.jalsano.app.activities.BrandDetailsActivity;
import com.jalsano.app.activities.BrandStoryActivity;
import com.jalsano.app.activities.Login;
import com.jalsano.app.activities.ScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: a brand's page as the category tab's brand index opens it, its story and following the brand. */
public class BrandDetailsTest extends AppTestCase {

    /**
     * Builds the page the way the category tab's brand index opens it: brand_id "2" and brand_name
     * "Bellwood" in a Bundle under "KEY_BUNDLE". setup() runs create, start and resume, so the
     * product load has already been started when the controller is returned.
     */
    private static ActivityController<BrandDetailsActivity> openBrand() {
        Bundle b = new Bundle();
        b.putString("brand_id", "2");
        b.putString("brand_name", "Bellwood");
        return Robolectric.buildActivity(BrandDetailsActivity.class, new Intent().putExtra("KEY_BUNDLE", b)).setup();
    }

    @Test
    public void brandPageListsSortsAndTellsTheBrandStory() {
        BrandDetailsActivity page = openBrand().get();
        // With no sort tab chosen, the container must reach exactly this order of items; the wait
        // ends only when all five are present.
        ListPageTest.waitForIds(page.findViewById(R.id.container), 1013, 1011, 1009, 1010, 1012);
        assertEquals("Bellwood", text(page, R.id.title_name));
        assertEquals(View.GONE, page.findViewById(R.id.loading_request).getVisibility());
        // The price tab reorders the same five items to 1011, 1013, 1012, 1009, 1010, and the
        // discount tab then gives 1011, 1009, 1010, 1013, 1012.
        page.findViewById(R.id.tab_price).performClick();
        ListPageTest.waitForIds(page.findViewById(R.id.container), 1011, 1013, 1012, 1009, 1010);
        page.findViewById(R.id.tab_discount).performClick();
        ListPageTest.waitForIds(page.findViewById(R.id.container), 1011, 1009, 1010, 1013, 1012);

        // Under Robolectric the click only records the intent, so the story activity is built by
        // hand from that same intent to keep its extras.
        page.findViewById(R.id.brandstory).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BrandStoryActivity.class.getName(), next.getComponent().getClassName());
        final BrandStoryActivity story = Robolectric.buildActivity(BrandStoryActivity.class, next).setup().get();
        // The story text arrives asynchronously, so the test polls until its content view is shown
        // before reading any field.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return story.findViewById(R.id.brandstory_content).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Bellwood", text(story, R.id.title_name));
        assertEquals("英伦皮具工坊", text(story, R.id.brand_title_name));
        assertEquals("起源地：英国", text(story, R.id.country_name));
        assertEquals("关键词：托特包,双肩包,皮鞋", text(story, R.id.keyword_name));
        assertEquals("年份：1952", text(story, R.id.year_id));
        // The description is long, so only its opening words are compared.
        assertTrue(text(story, R.id.description_id).startsWith("伦敦东区的皮具工坊"));
        assertEquals(View.GONE, story.findViewById(R.id.loading_request).getVisibility());
    }

    @Test
    public void brandPageFilterNarrowsItsProducts() {
        ActivityController<BrandDetailsActivity> page = openBrand();
        ListPageTest.waitForIds(page.get().findViewById(R.id.container), 1013, 1011, 1009, 1010, 1012);
        // The page is paused and stopped to stand behind the filter screen; ScreenTest.confirm is
        // handed the controller so it can bring the page back with the chosen filter.
        page.pause().stop();
        ScreenActivity screen = ScreenTest.openFilter(page.get());
        ScreenTest.tapTab(screen, "颜色");
        ScreenTest.tapOption(screen, "黑色");
        ScreenTest.confirm(screen, page);
        // Choosing 黑色 under 颜色 leaves only items 1010 and 1012, in that order.
        ListPageTest.waitForIds(page.get().findViewById(R.id.container), 1010, 1012);
    }

    @Test
    public void followingWhenLoggedOutAsksToLogInFirst() {
        BrandDetailsActivity page = openBrand().get();
        // While logged out, the click starts Login, leaves the label at 品牌收藏 and writes no fanship
        // row.
        page.findViewById(R.id.brandcollect).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertEquals("品牌收藏", text(page, R.id.brand_collect_text));
        assertTrue(server.state().fanships.rows.isEmpty());
    }

    @Test
    public void followAndUnfollowTheBrand() {
        login();
        BrandDetailsActivity page = openBrand().get();
        // Two seconds of main-looper time let the opening page's posted work finish before the
        // follow click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page.findViewById(R.id.brandcollect).performClick();
        // The label and the toast change at once on the click, before the server has stored the
        // follow, which is why the row count is polled next.
        assertEquals("已收藏", text(page, R.id.brand_collect_text));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.state().fanships.rows.size() == 1;
            }
        });
        // The stored brand_id is the integer 2 although the page was opened with the string "2";
        // 10001 is the seed account's user id.
        assertEquals(2, server.state().fanships.rows.get(0).get("brand_id"));
        assertEquals(10001, server.state().fanships.rows.get(0).get("user_id"));

        // opened again, the page reads the follow back from the server
        final BrandDetailsActivity again = openBrand().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已收藏".equals(text(again, R.id.brand_collect_text));
            }
        });
        // The second click unfollows: the label reverts immediately, while removal of the server
        // row is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        again.findViewById(R.id.brandcollect).performClick();
        assertEquals("品牌收藏", text(again, R.id.brand_collect_text));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.state().fanships.rows.isEmpty();
            }
        });
    }

    @Test
    public void openedWithoutItsBundleStillOpens() {
        // Without KEY_BUNDLE the page still sets up, and its title is the empty string.
        BrandDetailsActivity page = Robolectric.buildActivity(BrandDetailsActivity.class, new Intent()).setup().get();
        assertEquals("", text(page, R.id.title_name));
    }
}
