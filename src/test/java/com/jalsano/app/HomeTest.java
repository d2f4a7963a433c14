/*
 * Drives MainActivity's home tab under Robolectric against the stub server that AppTestCase
 * exposes as server. The first three tests call openHome, which builds the activity and then polls
 * until the theme RecyclerView has one laid-out row per adapter item and every row's nested
 * product grid holds at least one cell. Only after that can getChildAt on themes and grid find
 * their children. Navigation is checked through the shadow activity's queue of started intents,
 * which next reads one intent at a time, so each click is followed by one next. The expiry case
 * moves the server's clock through server.state().clockShift before clicking again.
 */
package com.jalsano.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalsano.app.activities.GiftActivity;
import com.jalsano.app.activities.ListPageActivity;
import com.jalsano.app.activities.MainActivity;
import com.jalsano.app.activities.OffOnlineActivity;
import com.jalsano.app.activities.SeachActivity;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.activities.SpecialListPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: the home tab as MainActivity shows it after the splash: banner, theme rows, tiles. */
public class HomeTest extends AppTestCase {

    /**
     * Set by openHome, or built directly in the failure test; next reads the intents this activity
     * started.
     */
    private MainActivity main;
    /**
     * The theme-row list; each laid-out row holds its own nested product RecyclerView, reached
     * through grid.
     */
    private RecyclerView themes;

    /** MainActivity as InitActivity starts it, once every theme row shows its products. */
    private void openHome() {
        // setup runs the lifecycle through to visible, so the views can be looked up as soon as
        // this returns.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        themes = (RecyclerView) main.findViewById(R.id.recyleView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Not ready while the adapter is unset or fewer rows are laid out than it reports,
                // which also keeps grid(i) below from asking for a missing child.
                if (themes.getAdapter() == null || themes.getChildCount() < themes.getAdapter().getItemCount()) {
                    return false;
                }
                // Every laid-out row must also show at least one product cell, so tests can read
                // grid(row).getChildAt(0) without getting null.
                for (int i = 0; i < themes.getChildCount(); i++) {
                    if (grid(i).getChildCount() == 0) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * row must be below themes.getChildCount(); otherwise getChildAt returns null and the lookup
     * throws.
     */
    private RecyclerView grid(int row) {
        return (RecyclerView) themes.getChildAt(row).findViewById(R.id.recyclerView);
    }

    /**
     * Takes the next intent off the shadow's started-activity queue, or null when it is empty,
     * which the expiry check relies on.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Checks the target class before returning the KEY_BUNDLE extras, so a wrong destination fails
     * with a class-name mismatch rather than a null bundle.
     */
    private static Bundle extras(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent.getBundleExtra("KEY_BUNDLE");
    }

    /**
     * Runs the main looper forward by one second of simulated time, with everything that falls due
     * in it.
     */
    private static void nextTap() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void bannerAndRunningThemesWithTheirProducts() {
        openHome();
        // the tab opens at its top: banner and tiles in view, not scrolled to a theme row's grid
        assertEquals(0, main.findViewById(R.id.scroll_container).getScrollY());
        // the fifth theme of file 165 starts in two days
        assertEquals(4, themes.getAdapter().getItemCount());
        // Index 1 is the second theme row; its name, title and remaining days come from the
        // server's data for file 165.
        View row = themes.getChildAt(1);
        assertEquals("Bellwood", text(row, R.id.name));
        assertEquals("英伦皮具", text(row, R.id.title));
        // three days left, less the second between the two answers
        assertTrue(text(row, R.id.endTime).matches("剩余[23]天"));
        // brand_id=2: its three newest products in stock
        assertEquals(3, grid(1).getChildCount());
        // All three cells of this row's grid carry the row's brand name.
        for (int i = 0; i < 3; i++) {
            assertEquals("Bellwood", text(grid(1).getChildAt(i), R.id.brand));
        }
        // category1_id=41, newest first: 1008 then 1001 (1003 is sold out)
        View first = grid(0).getChildAt(0);
        // The expected text is read from the server state rather than written out, so it follows
        // the product record; the price is its discount prefixed with ￥.
        assertEquals(server.state().product(1008).get("brand_name").getAsString(), text(first, R.id.brand));
        assertEquals("￥" + server.state().product(1008).get("discount").getAsInt(), text(first, R.id.price));

        // The banner view wraps a ViewPager as its first child, and its adapter count is the
        // number of banner slides.
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        // Page 0 leads to a single product and page 1 to a filtered list, so both kinds of banner
        // target are covered.
        pager.getChildAt(0).performClick();
        Bundle product = extras(next(), SingleProductActivity.class);
        assertEquals("1005", product.getString("productId"));
        pager.getChildAt(1).performClick();
        Bundle list = extras(next(), ListPageActivity.class);
        assertEquals("3", list.getString("brand_id"));
        assertEquals("Corvin腕表", list.getString("title"));
    }

    @Test
    public void themeOpensItsPageOnlyWhileItRuns() {
        openHome();
        // Lets a second of simulated time pass after loading, before the first click.
        nextTap();
        themes.getChildAt(1).performClick();
        // The intent is not queued at the time of the click, so the test polls with peek, which
        // leaves it in the queue for next to take.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Bundle theme = extras(next(), SpecialListPageActivity.class);
        assertEquals("英伦皮具", theme.getString("k_name"));
        assertEquals("植鞣牛皮，越用越有味道。", theme.getString("k_description"));
        assertEquals("/image/operation/theme/000/002/7b2.jpg", theme.getString("k_pic"));
        assertEquals("2", theme.getString("brand_id"));
        // The loading indicator must be hidden again once the theme page has started.
        assertEquals(View.GONE, main.findViewById(R.id.loading_handle).getVisibility());

        // a product of the row opens the theme too
        nextTap();
        // grid(0) is the first row's product grid; a click on its third cell also opens
        // SpecialListPageActivity, carrying the row's category1_id rather than a product.
        grid(0).getChildAt(2).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        assertEquals("41", extras(next(), SpecialListPageActivity.class).getString("category1_id"));

        // four days on, the server's clock is past the theme's end (three days)
        server.state().clockShift = Duration.ofDays(4).toMillis();
        // The shifted clock now applies, so this second click on the same row must be refused.
        nextTap();
        themes.getChildAt(1).performClick();
        // The wait is on the loading indicator rather than on an intent, because a refused theme
        // starts nothing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.loading_handle).getVisibility() == View.GONE;
            }
        });
        assertEquals("专场已过期，请刷新页面", ShadowToast.getTextOfLatestToast());
        // next returns null, which shows that the refused click queued no activity.
        assertNull(next());
    }

    @Test
    public void tilesAndSearchOpenTheirScreens() {
        openHome();
        main.findViewById(R.id.giftLayout).performClick();
        // Tiles that pass no extras are checked only by their target class; the list tiles carry
        // their filters in KEY_BUNDLE.
        assertEquals(GiftActivity.class.getName(), next().getComponent().getClassName());
        main.findViewById(R.id.overSeaLayout).performClick();
        assertEquals("闪购", extras(next(), ListPageActivity.class).getString("keyword"));
        main.findViewById(R.id.newLayout).performClick();
        Bundle recent = extras(next(), ListPageActivity.class);
        // The new-arrivals tile filters by arrivedAt, a number of days passed as a string.
        assertEquals("15", recent.getString("arrivedAt"));
        assertEquals("上新", recent.getString("title"));
        main.findViewById(R.id.storeLayout).performClick();
        assertEquals(OffOnlineActivity.class.getName(), next().getComponent().getClassName());
        main.findViewById(R.id.search_btn).performClick();
        assertEquals(SeachActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void homeDataFailureEndsTheLoadingWithAMessage() {
        // With file 165 removed before the activity is built, the first home request already meets
        // the error.
        server.state().files.remove("165");
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        toasted("网络错误，请稍候再试");
        // After the error toast the request spinner must be gone, not left showing.
        assertEquals(View.GONE, main.findViewById(R.id.loading_request).getVisibility());
    }
}
