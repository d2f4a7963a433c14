/*
 * Drives the list page's filter screen end to end under Robolectric. A list page is built from a
 * deep-link bundle, waited on until its product ids show, then paused and stopped. Its filter tab
 * is clicked and the recorded intent builds a ScreenActivity. Helpers read and click the tab and
 * option ListViews, and ready() waits after each click for the screen's round-trip to finish.
 * confirm() hands the screen's result back to the caller and restarts it, and the caller's
 * container is then checked for the filtered ids. Some tests zero product measures in the server
 * state to show sold-out stock, and two call FilterData and ScreenModel directly.
 */
package com.jalsano.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.jalsano.app.activities.ListPageActivity;
import com.jalsano.app.activities.ScreenActivity;
import com.jalsano.app.base.DeepLink;
import com.jalsano.app.models.FilterData;
import com.jalsano.app.models.ScreenModel;
import com.jalsano.app.mvpmodels.ScreenData;
import com.jalsano.app.mvpmodels.ScreenTabData;
import com.jalsano.app.network.UtilVolley;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.J;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: the 筛选 screen opened from a list's filter tab; its choice comes back and the list reloads filtered. */
public class ScreenTest extends AppTestCase {

    /** Taps the caller's 筛选 tab and opens the ScreenActivity it started. */
    static ScreenActivity openFilter(Activity caller) {
        // The click only records the start intent on the caller's shadow; nothing runs until the
        // test builds the activity from it.
        caller.findViewById(R.id.tab_shaixuan).performClick();
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), next.getComponent().getClassName());
        // The screen is told through the bundle string "true" under key_shaixuan, not a boolean
        // extra.
        assertEquals("true", next.getBundleExtra("KEY_BUNDLE").getString("key_shaixuan"));
        // setup() runs create, start and resume, which sends the first request; ready() then waits
        // for its answer.
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class, next).setup().get();
        ready(screen);
        return screen;
    }

    /** Opens the caller's filter screen and waits until it shows that there is nothing to filter. */
    private static ScreenActivity openEmptyFilter(Activity caller) {
        caller.findViewById(R.id.tab_shaixuan).performClick();
        final ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // ready() can't be used here: with nothing to filter the tab list may never get an
        // adapter, so the wait is on the empty view instead.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.empty_request).getVisibility() == View.VISIBLE;
            }
        });
        return screen;
    }

    /** Waits until the screen has answered: its tabs are enabled again. */
    static void ready(final ScreenActivity screen) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView tabs = (ListView) screen.findViewById(R.id.screen_tab_list);
                // An adapter is required as well as the enabled state, so a list that is enabled
                // but not yet filled doesn't count as answered.
                return tabs.getAdapter() != null && tabs.isEnabled();
            }
        });
    }

    /**
     * Tab names in adapter order; tapTab looks a name up in this list.
     */
    static List<String> tabs(ScreenActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.screen_tab_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ScreenTabData) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The options of the open tab as "value count". */
    static List<String> options(ScreenActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.search_listview);
        List<String> out = new ArrayList<String>();
        // The null check sits in the loop condition, so a screen without options yields an empty
        // list rather than failing; tapOption's error message relies on that.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ScreenData d = (ScreenData) list.getAdapter().getItem(i);
            out.add(d.getValue() + " " + d.getCount());
        }
        return out;
    }

    static void tapTab(ScreenActivity screen, String name) {
        ListView list = (ListView) screen.findViewById(R.id.screen_tab_list);
        int i = tabs(screen).indexOf(name);
        // performItemClick needs a row view; getView with a null convertView builds a fresh one,
        // and the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        ready(screen);
    }

    static void tapOption(ScreenActivity screen, String value) {
        ListView list = (ListView) screen.findViewById(R.id.search_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ScreenData) list.getAdapter().getItem(i)).getValue().equals(value)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                ready(screen);
                return;
            }
        }
        // Reached only if no option has that value; the message lists what was there.
        throw new AssertionError(value + " not in " + options(screen));
    }

    /** Confirms the screen and hands its result back to the caller, which then comes to the front again. */
    static void confirm(ScreenActivity screen, ActivityController<?> caller) {
        screen.findViewById(R.id.confirm_but).performClick();
        // Confirming must finish the screen, or the caller would never get its result back.
        assertTrue(screen.isFinishing());
        // The caller started the screen for a result; the recorded request is passed back so
        // receiveResult can match it.
        Intent started = shadowOf((Activity) caller.get()).getNextStartedActivityForResult().intent;
        shadowOf((Activity) caller.get()).receiveResult(started, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        // The caller was stopped in newArrivals, so it is restarted and resumed, as when the
        // screen closes over it.
        caller.restart().resume();
    }

    /** The new arrivals' list, loaded, then left for its filter screen. */
    private static ActivityController<ListPageActivity> newArrivals() {
        ActivityController<ListPageActivity> list = Robolectric.buildActivity(ListPageActivity.class,
                new Intent().putExtra("KEY_BUNDLE", DeepLink.parseDeepLinkStrToBundle("arrivedAt=15&title=上新"))).setup();
        // All thirteen new arrivals must show before filtering; the price counts below add up to
        // the same 13.
        ListPageTest.waitForIds(list.get().findViewById(R.id.container), 1008, 1001, 1002, 1013, 1018, 1006, 1022,
                1025, 1011, 1020, 1021, 1004, 1014);
        // Stopped as it would be behind the filter screen; confirm() restarts it.
        list.pause().stop();
        return list;
    }

    @Test
    public void brandAndColourChosenOnTheScreenFilterTheList() {
        ActivityController<ListPageActivity> list = newArrivals();

        ScreenActivity screen = openFilter(list.get());
        assertEquals(Arrays.asList("品牌", "分类", "价格", "颜色", "性别", "尺码", "材质", "风格"), tabs(screen));
        // the first tab, brands by initial with their counts among the new arrivals
        assertEquals(Arrays.asList("Aurelio 5", "Bellwood 2", "Corvin 1", "Maison Lumi 1", "Nordpeak 3", "Yuhe 1"),
                options(screen));
        tapOption(screen, "Aurelio");
        tapTab(screen, "颜色");
        // Counts follow the choices made so far: five colours with one product each add up to the
        // brand's count of 5.
        assertEquals(Arrays.asList("白色 1", "黑色 1", "浅蓝 1", "红色 1", "灰色 1"), options(screen));
        tapOption(screen, "白色");
        confirm(screen, list);

        // Brand and colour together leave one product.
        ListPageTest.waitForIds(list.get().findViewById(R.id.container), 1001);
    }

    @Test
    public void priceCategoryTargetAndSizeNarrowTheListTogether() {
        ActivityController<ListPageActivity> list = newArrivals();
        ScreenActivity screen = openFilter(list.get());

        tapTab(screen, "价格");
        // 6 + 3 + 3 + 1 = 13, so each new arrival falls in exactly one price band.
        assertEquals(Arrays.asList("200-499 6", "500-999 3", "1000-2999 3", "10000-99999 1"), options(screen));
        tapOption(screen, "200-499");
        tapTab(screen, "分类");
        // The categories within 200-499 add up to 4 + 1 + 1 = 6, the band's count.
        assertEquals(Arrays.asList("上衣 4", "户外 1", "东方奢侈品 1"), options(screen));
        tapOption(screen, "户外");
        // one category at a time
        tapOption(screen, "上衣");
        tapTab(screen, "性别");
        // 3 + 1 = 4 is the count of 上衣 alone, so the earlier 户外 choice no longer narrows anything.
        assertEquals(Arrays.asList("男 3", "女 1"), options(screen));
        tapOption(screen, "男");
        tapTab(screen, "尺码");
        // These counts add up to 9 among the men's products, so a product can count under several
        // sizes.
        assertEquals(Arrays.asList("L 3", "M 3", "S 1", "XL 2"), options(screen));
        tapOption(screen, "XL");
        confirm(screen, list);

        ListPageTest.waitForIds(list.get().findViewById(R.id.container), 1002, 1004);
    }

    @Test
    public void screenOverProductsNoLongerInStockOffersNoChoice() {
        ActivityController<ListPageActivity> list = Robolectric.buildActivity(ListPageActivity.class,
                new Intent().putExtra("KEY_BUNDLE", DeepLink.parseDeepLinkStrToBundle("keyword=腕表"))).setup();
        // The keyword search shows exactly two products before they sell out.
        ListPageTest.waitForIds(list.get().findViewById(R.id.container), 1014, 1016);
        list.pause().stop();
        // both watches sell out meanwhile
        server.state().product(1014).getAsJsonObject("measures").addProperty("", 0);
        server.state().product(1016).getAsJsonObject("measures").addProperty("", 0);

        ScreenActivity screen = openEmptyFilter(list.get());
        // With nothing in stock the screen gives the tab list no adapter at all.
        assertEquals(null, ((ListView) screen.findViewById(R.id.screen_tab_list)).getAdapter());
    }

    @Test
    public void chosenTabsWhoseChoicesSoldOutShowEmpty() {
        ActivityController<ListPageActivity> list = newArrivals();
        ScreenActivity screen = openFilter(list.get());
        tapOption(screen, "Aurelio");
        tapTab(screen, "颜色");
        tapOption(screen, "白色");
        tapTab(screen, "性别");
        tapOption(screen, "男");
        tapTab(screen, "尺码");
        tapOption(screen, "L");
        // everything sells out meanwhile: the chosen tabs stay, with nothing in them
        for (JsonObject p : server.state().products.values()) {
            for (String m : p.getAsJsonObject("measures").keySet()) {
                p.getAsJsonObject("measures").addProperty(m, 0);
            }
        }
        for (String tab : Arrays.asList("品牌", "颜色", "尺码")) {
            tapTab(screen, tab);
            // Only the four chosen tabs stay; the unchosen ones drop out once nothing is left.
            assertEquals(Arrays.asList("品牌", "颜色", "性别", "尺码"), tabs(screen));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_request).getVisibility());
        }

        // a failed choice gives the tabs back
        StubServer.stop();
        ListView options = (ListView) screen.findViewById(R.id.search_listview);
        // With the server stopped, tapping the first option makes a request that fails; ready()
        // only passes once the tabs are enabled again.
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        ready(screen);
    }

    @Test
    public void filterDataMapsOnlyTheLatestChoiceAndSkipsEmptyGroups() {
        // FilterData is a shared instance, and costGdata and costLdata are static, so these values
        // carry over to any later use.
        FilterData data = FilterData.getInstance();
        data.brandAll = "3,5,";
        data.colorAll = "";
        data.targetAll = "";
        data.categeryAll = "";
        FilterData.costGdata = "100";
        FilterData.costLdata = "500";
        // Keys are numbered from 0 across the non-empty groups: "3,5," gives 0→3 and 1→5, then
        // cost 2→100 and 3→500; the empty colour, target and category groups take no key.
        assertEquals(J.map("0", "3", "1", "5", "2", "100", "3", "500"), data.getHashMap());
        data.brandAll = "";
        data.colorAll = "红色,";
        // With brand emptied and colour set, the colour takes key 0 and the costs move down to 1
        // and 2.
        assertEquals(J.map("0", "红色", "1", "100", "2", "500"), data.getHashMap());
    }

    @Test
    public void filterPartsWithAnEmptyValueOrNoEqualsSignStillAsk() {
        final JSONObject[] answer = new JSONObject[1];
        // The query has a part with no equals sign and a part with an empty value, and must still
        // be answered.
        new ScreenModel().fetchModelFromRemote("ghq_extra&keyword=腕表&where[color]=&where[unsold_count][gt]=0", new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject object, JSONArray array) {
                answer[0] = object;
            }

            @Override
            public void onError(VolleyError error) {
                // An error sets an empty object so the wait ends and the count check fails on 0
                // instead of hanging.
                answer[0] = new JSONObject();
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // Two, the same products the 腕表 keyword lists elsewhere in this class.
        assertEquals(2, answer[0].optInt("count"));
    }

    @Test
    public void aKeywordWithAPercentSignOpensTheScreen() {
        // %25 is the escaped form of a percent sign, so the keyword carries a literal % through to
        // the filter request.
        ActivityController<ListPageActivity> list = Robolectric.buildActivity(ListPageActivity.class,
                new Intent().putExtra("KEY_BUNDLE", DeepLink.parseDeepLinkStrToBundle("keyword=100%25"))).setup();
        settled();
        list.pause().stop();
        ScreenActivity screen = openEmptyFilter(list.get());
    }

    @Test
    public void tappingTheOnlyChosenTabAgainStillLeavesOutSoldOutProducts() {
        ActivityController<ListPageActivity> list = newArrivals();
        // Product 1001 sells out in every size after the list has loaded, so its brand's count
        // drops from 5 to 4.
        for (String size : server.state().product(1001).getAsJsonObject("measures").keySet()) {
            server.state().product(1001).getAsJsonObject("measures").addProperty(size, 0);
        }
        ScreenActivity screen = openFilter(list.get());
        assertEquals("Aurelio 4", options(screen).get(0));
        tapOption(screen, "Aurelio");
        // Tapping the chosen tab again reloads its options; the count must stay at 4 and not count
        // the sold-out product.
        tapTab(screen, "品牌");
        assertEquals("Aurelio 4", options(screen).get(0));
    }
}
