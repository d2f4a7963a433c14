/*
 * Drives the favourite-products grid and the followed-brands list against the stub server. Each
 * test logs in, seeds rows for user 10001 into the server's favorites or fanships table, and opens
 * the screen through Robolectric. It then waits for the list to fill, taps views, and checks both
 * the drawn rows and the server table afterwards. The helpers share one pattern: open builds and
 * sets up an activity and passes it to loaded, rows polls until adapter and child views agree, and
 * nextTap puts a second of main-looper time between two taps. The failure cases either stop the
 * server or point the model at a reply that lacks the list.
 */
package com.jalsano.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalsano.app.activities.BrandCollectActivity;
import com.jalsano.app.activities.ProductCollectActivity;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.models.ProductCollectModel;
import com.jalsano.app.mvpmodels.Favorites;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.J;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J26 and J27: the favourite products and the followed brands, as the Mine tab opens them. */
public class CollectTest extends AppTestCase {

    /**
     * Inserts one row keyed by the given column (product_id for favorites, brand_id for fanships)
     * and returns the id the table assigned. Later assertions give that row id, not the product or
     * brand id, to find, to check whether the row survived a delete.
     */
    private int favourite(State.Table table, String key, int id) {
        return (Integer) table.insert(J.map(key, id, "user_id", 10001, "created_at", "2024-01-01T00:00:00+08:00")).get("id");
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup runs create, start and resume; the activity is handed to loaded before it is
        // returned.
        final T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        loaded(activity);
        return activity;
    }

    private static void rows(final AbsListView list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The child count is checked as well as the adapter count because callers read
                // getChildAt straight after, and getChildAt returns null for rows not yet laid
                // out.
                return list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() >= count;
            }
        });
    }

    private static void nextTap() {
        // Advances the main looper clock by one second and runs whatever falls due in that time,
        // so the next tap comes a second after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void favouritesShowAndTheCheckedOnesAreDeleted() {
        login();
        // Only the first and third row ids are kept: after the second and third favourites are
        // deleted, the first must remain and the third must be gone.
        int tee = favourite(server.state().favorites, "product_id", 1001);
        favourite(server.state().favorites, "product_id", 1003);
        int bag = favourite(server.state().favorites, "product_id", 1009);
        ProductCollectActivity screen = open(ProductCollectActivity.class);
        GridView grid = (GridView) screen.findViewById(R.id.list_page_gridview);
        rows(grid, 3);
        // The grid keeps the insertion order here: position 0 is product 1001, 1 is 1003 and 2 is
        // 1009. The clicks by position below rely on this.
        View first = grid.getChildAt(0);
        assertEquals("纯棉圆领T恤", text(first, R.id.item_name));
        assertEquals("Aurelio", text(first, R.id.item_brand));
        assertEquals("￥299", text(first, R.id.item_discount));
        assertEquals("￥590", text(first, R.id.item_price));
        // The sold-out mask stays hidden for a product that has stock.
        assertEquals(View.GONE, first.findViewById(R.id.item_mask).getVisibility());
        // 1003 is sold out in every size
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.item_mask).getVisibility());
        // Outside edit mode the check box is hidden, and a tap opens the product instead of
        // checking it.
        assertEquals(View.GONE, first.findViewById(R.id.item_check).getVisibility());

        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent product = shadowOf(screen).getNextStartedActivity();
        assertEquals(SingleProductActivity.class.getName(), product.getComponent().getClassName());
        // The product id travels inside the KEY_BUNDLE bundle as productId, here 1009 for position
        // 2.
        assertEquals(1009, product.getBundleExtra("KEY_BUNDLE").getInt("productId"));

        // 编辑: check two, delete them
        screen.findViewById(R.id.actionbar_right_text).performClick();
        // Entering edit mode turns the action bar text from 编辑 into 完成 and shows the bottom edit
        // bar.
        assertEquals("完成", text(screen.getWindow().getDecorView(), R.id.actionbar_right_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edit_layout).getVisibility());
        // Idling lets the grid redraw its rows before a check box's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.item_check).getVisibility());
        // In edit mode each tap toggles a check: two taps make the button read 删除（2）, and no
        // product page is started.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("删除（2）", text(screen.getWindow().getDecorView(), R.id.product_collect_rm_button));
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.product_collect_rm_button).performClick();
        // Deletion waits for the confirm dialog; only its positive button sends the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rows(grid, 1);
        // One row left means the middle favourite went too, alongside the third one checked by id.
        assertEquals(1, server.state().favorites.rows.size());
        assertNotNull(server.state().favorites.find(tee));
        assertNull(server.state().favorites.find(bag));
        // After a delete, edit mode ends on its own: the title reads 编辑 again and the edit bar is
        // hidden.
        assertEquals("编辑", text(screen.getWindow().getDecorView(), R.id.actionbar_right_text));
        assertEquals(View.GONE, screen.findViewById(R.id.edit_layout).getVisibility());
        assertEquals("纯棉圆领T恤", text(grid.getChildAt(0), R.id.item_name));
    }

    @Test
    public void noFavouritesShowTheEmptyPage() {
        login();
        ProductCollectActivity screen = open(ProductCollectActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_layout).getVisibility());
        // With no favourites the edit button is hidden, so edit mode cannot be entered at all.
        assertEquals(View.GONE, screen.findViewById(R.id.actionbar_right_text).getVisibility());
        screen.findViewById(R.id.go_home).performClick();
        assertEquals("com.jalsano.app.activities.MainActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followedBrandsOpenAndALongPressUnfollows() {
        login();
        // Brand 3 is inserted before brand 2 and appears first, so the list follows insertion
        // order, not brand id.
        favourite(server.state().fanships, "brand_id", 3);
        int bellwood = favourite(server.state().fanships, "brand_id", 2);
        BrandCollectActivity screen = open(BrandCollectActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.brand_list);
        rows(list, 2);
        assertEquals("Corvin", text(list.getChildAt(0), R.id.brand_name));
        assertEquals("Bellwood", text(list.getChildAt(1), R.id.brand_name));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Bundle brand = shadowOf(screen).getNextStartedActivity().getBundleExtra("KEY_BUNDLE");
        assertEquals("Corvin", brand.getString("brand_name"));
        // The brand id is passed as the string "3", not as an int.
        assertEquals("3", brand.getString("brand_id"));

        // Spaces the long press a second after the tap above.
        nextTap();
        // Calls the long-click listener directly with position 1 and id 1; the confirm dialog it
        // raises must be accepted before anything is deleted.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertNull(server.state().fanships.find(bellwood));
        assertEquals(1, server.state().fanships.rows.size());
        // Idling lets the list relay its rows before the remaining child is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Corvin", text(list.getChildAt(0), R.id.brand_name));
    }

    @Test
    public void noFollowedBrandsShowTheEmptyPage() {
        login();
        BrandCollectActivity screen = open(BrandCollectActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_layout).getVisibility());
        // An empty brand list leaves the adapter unset (null) rather than set with zero items.
        assertNull(((ListView) screen.findViewById(R.id.brand_list)).getAdapter());
    }

    @Test
    public void aRowReusedForAnItemWithoutALabelShowsNoLabel() {
        login();
        favourite(server.state().favorites, "product_id", 1001);
        favourite(server.state().favorites, "product_id", 1003);
        ProductCollectActivity screen = open(ProductCollectActivity.class);
        GridView grid = (GridView) screen.findViewById(R.id.list_page_gridview);
        rows(grid, 2);
        View first = grid.getChildAt(0);
        // Product 1001 carries the label 新品, shown in item_haiwai.
        assertEquals("新品", text(first, R.id.item_haiwai));
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_haiwai).getVisibility());
        // a scroll hands the first row's view to the unlabelled 1003
        View reused = grid.getAdapter().getView(1, first, grid);
        assertEquals(View.GONE, reused.findViewById(R.id.item_haiwai).getVisibility());
    }

    @Test
    public void favouritesThatCannotBeLoadedStopTheLoadingAndCannotBeEdited() {
        login();
        // With the server stopped, the load fails, the grid gets no adapter, and a tap on the edit
        // button changes neither the title nor the edit bar.
        StubServer.stop();
        ProductCollectActivity screen = open(ProductCollectActivity.class);
        assertNull(((GridView) screen.findViewById(R.id.list_page_gridview)).getAdapter());
        screen.findViewById(R.id.actionbar_right_text).performClick();
        assertEquals("编辑", text(screen.getWindow().getDecorView(), R.id.actionbar_right_text));
        assertEquals(View.GONE, screen.findViewById(R.id.edit_layout).getVisibility());
    }

    @Test
    public void aFavouritesReplyWithoutTheListIsAnError() throws Exception {
        login();
        // An empty JSON object is served as file 9002, and the model's url_getCollection is
        // pointed at that file's get URL.
        server.state().files.put("9002", new JsonObject());
        ProductCollectModel model = new ProductCollectModel();
        pointAt(model, "url_getCollection", AppConfig.getApiHost() + "data/common/files/9002/get");
        Answer<Favorites> answer = new Answer<Favorites>();
        // A reply with no list must reach the callback as a failure, recorded in the answer as the
        // exact string asserted below.
        model.loadFavoritesSimpleData(null, answer);
        assertEquals("error 数据异常", answer.get());
    }

    @Test
    public void brandsFollowedMeanwhileReplaceTheEmptyPage() {
        login();
        ActivityController<BrandCollectActivity> controller = Robolectric.buildActivity(BrandCollectActivity.class).setup();
        loaded(controller.get());
        // The brand is followed only after the empty page has shown; pause, stop, restart and
        // resume then make the screen show it in place of the empty page.
        favourite(server.state().fanships, "brand_id", 3);
        controller.pause().stop().restart().resume();
        rows((ListView) controller.get().findViewById(R.id.brand_list), 1);
        assertEquals(View.GONE, controller.get().findViewById(R.id.empty_layout).getVisibility());
    }
}
