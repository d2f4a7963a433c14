/*
 * Robolectric tests cover MainActivity's category tab: the brand index with its initials grid and
 * brand list, and the pager of category lists behind the tab layout. openCategoryTab fills the
 * shared main and category fields that page and nextList rely on, so it must run first in each
 * test that uses them. Clicks are checked through the intents they start and the extras in their
 * "KEY_BUNDLE" bundle. Two more tests cover an empty hot-brand list and loads that fail after the
 * server stops.
 */
package com.jalsano.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.jalsano.app.activities.BrandDetailsActivity;
import com.jalsano.app.activities.ListPageActivity;
import com.jalsano.app.activities.MainActivity;
import com.jalsano.app.activities.SeachActivity;
import com.jalsano.app.fragments.FragmentCategory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J6: the category tab: brand index with hot brands first, then the category lists of each tab. */
public class CategoryTest extends AppTestCase {

    /**
     * Set by openCategoryTab; the failure test assigns main itself and never uses category.
     */
    private MainActivity main;
    private FragmentCategory category;

    /** MainActivity as InitActivity starts it, then the 分类 tab once its three loads are in. */
    private void openCategoryTab() {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The second of idling lets MainActivity finish its start-up before the tab is clicked.
        // The wait then ends once the brand list has at least one row bound.
        idle(1000);
        main.findViewById(R.id.tabCategory).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
                return list != null && list.getChildCount() > 0;
            }
        });
        // The category fragment is found by the tag "FragmentCategory" in the activity's fragment
        // manager.
        category = (FragmentCategory) main.getSupportFragmentManager().findFragmentByTag("FragmentCategory");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The list of the pager's page at this tab. */
    private RecyclerView page(int tab) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // After the tab is selected, idling lets the pager create that page. Its fragment is found
        // by the tag FragmentPagerAdapter gives each page, "android:switcher:" plus the pager id
        // and position, and exists only once created.
        idle(500);
        return (RecyclerView) category.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).getView().findViewById(R.id.recyclerView);
    }

    private Bundle nextList() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next list
        // opened.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ListPageActivity.class.getName(), next.getComponent().getClassName());
        return next.getBundleExtra("KEY_BUNDLE");
    }

    @Test
    public void brandIndexShowsHotBrandsThenAToZ() {
        openCategoryTab();
        assertEquals(View.GONE, main.findViewById(R.id.loading_request).getVisibility());
        RecyclerView initials = (RecyclerView) main.findViewById(R.id.grid);
        // Each initial is followed by a space, so the expected string ends with one.
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < initials.getChildCount(); i++) {
            letters.append(text(initials.getChildAt(i), R.id.text)).append(' ');
        }
        assertEquals("热门 A B C M N Y ", letters.toString());

        // the three hot brands of read_operations.json in their order, then all six by initial
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("热门", text(list.getChildAt(0), R.id.initialText));
        assertEquals("Corvin/科文", text(list.getChildAt(0), R.id.brandText));
        assertEquals("Aurelio/奥瑞里奥", text(list.getChildAt(1), R.id.brandText));
        // Within a group only the first row shows its initial; the next hot brand hides it.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.initialText).getVisibility());

        // Grid child 2 is "B". Tapping it moves the list so B's first brand becomes the first
        // visible row, with its initial shown.
        initials.getChildAt(2).performClick();
        idle(500);
        View b = list.getChildAt(0);
        assertEquals("B", text(b, R.id.initialText));
        assertEquals("Bellwood/贝尔伍德", text(b, R.id.brandText));
        b.findViewById(R.id.brandText).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BrandDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The row shows "Bellwood/贝尔伍德", but the bundle carries brand_name "Bellwood" and the id
        // as the string "2", matching what BrandDetailsTest opens the page with.
        assertEquals("2", next.getBundleExtra("KEY_BUNDLE").getString("brand_id"));
        assertEquals("Bellwood", next.getBundleExtra("KEY_BUNDLE").getString("brand_name"));

        main.findViewById(R.id.searchBtn).performClick();
        assertEquals(SeachActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryListsOpenTheListPage() {
        openCategoryTab();
        // Tab 1 is the men's list, so the bundles it produces carry target "男".
        RecyclerView men = page(1);
        // 全部男士, 男士最新, then the top categories for men (not 裙装, nor 家居/户外/东方奢侈品)
        assertEquals(8, men.getAdapter().getItemCount());
        assertEquals("上衣", text(men.getChildAt(2), R.id.name));
        men.getChildAt(0).findViewById(R.id.groupLayout).performClick();
        Bundle all = nextList();
        assertEquals("男", all.getString("target"));
        assertEquals("全部男士", all.getString("title"));

        // 上衣 opens its sub-list: 所有上衣, then 衬衫 and T恤 (order[id]=desc)
        men.getChildAt(2).findViewById(R.id.groupLayout).performClick();
        idle(500);
        // After 上衣 expands, its sub-list is read from the first visible child, where the expanded
        // row sits.
        RecyclerView sub = (RecyclerView) men.getChildAt(0).findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, sub.getVisibility());
        assertEquals(3, sub.getAdapter().getItemCount());
        assertEquals("T恤", text(sub.getChildAt(2), R.id.subName));
        sub.getChildAt(2).performClick();
        Bundle tee = nextList();
        // T恤 passes its id as category2_id "401", with its own title and the men's target.
        assertEquals("401", tee.getString("category2_id"));
        assertEquals("T恤", tee.getString("title"));
        assertEquals("男", tee.getString("target"));

        // 东方奢侈品: its categories have no sub-list and open the list at once
        RecyclerView treasure = page(4);
        // On tab 4 the fourth of four rows is 和田玉. Its arrow is hidden, and a tap starts the list
        // directly with category2_id "182".
        assertEquals(4, treasure.getAdapter().getItemCount());
        View jade = treasure.getChildAt(3);
        assertEquals("和田玉", text(jade, R.id.name));
        assertEquals(View.GONE, jade.findViewById(R.id.arrow).getVisibility());
        jade.findViewById(R.id.groupLayout).performClick();
        Bundle list = nextList();
        assertEquals("182", list.getString("category2_id"));
        assertEquals("和田玉", list.getString("title"));
    }

    @Test
    public void noHotBrandsStillBuildsTheIndex() {
        // Replacing the hotbrand operation with an empty array leaves six rows, one per brand and
        // no 热门 group, and the loading view still ends.
        server.state().operations.add("hotbrand", new JsonArray());
        openCategoryTab();
        assertEquals(View.GONE, main.findViewById(R.id.loading_request).getVisibility());
        assertEquals(6, ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void failedLoadsEndTheLoadingWithAMessage() {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        idle(1000);
        // settled() lets the start-up requests finish before the server stops, so only the tab's
        // own loads fail. They must end in the network-error toast and a hidden loading view.
        settled();
        StubServer.stop();
        main.findViewById(R.id.tabCategory).performClick();
        toasted("网络错误，请稍候再试");
        assertEquals(View.GONE, main.findViewById(R.id.loading_request).getVisibility());
    }
}
