/*
 * Checks the Mine tab of a logged-in user in MainActivity against the stub server's seed user and
 * trades. openMine logs in through the AppTestCase helper, builds MainActivity and switches to the
 * Mine tab. It then waits until the avatar's drawable differs from the placeholder it first
 * showed. addTrades extends the server's trade table beforehand, so the order counters have
 * something to count. One test reads the profile, level and counters; the other taps each entry
 * and checks, through open, the intent the activity started.
 */
package com.jalsano.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.jalsano.app.activities.BrandCollectActivity;
import com.jalsano.app.activities.HelpActivity;
import com.jalsano.app.activities.MainActivity;
import com.jalsano.app.activities.ManageContactActivity;
import com.jalsano.app.activities.MyOrderActivity;
import com.jalsano.app.activities.ProductCollectActivity;
import com.jalsano.app.activities.SetActivity;
import com.jalsano.app.activities.VoucherActivity;
import com.jalsano.app.fragments.FragmentMine;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: the Mine tab of a logged-in user: profile, VIP level, order counters and its entries. */
public class MineTest extends AppTestCase {

    /**
     * open reads the intents this activity started.
     */
    private MainActivity main;

    /** The Mine tab as the user opens it, once its user and its four trade lists have answered. */
    private View openMine() {
        // login() must come before the activity is built, so the Mine tap opens the fragment
        // rather than Login.
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.tabMine));
        // idle runs the pending tab switch, so findFragmentById finds FragmentMine.
        shadowOf(Looper.getMainLooper()).idle();
        final View mine = ((FragmentMine) main.getSupportFragmentManager().findFragmentById(R.id.container)).getView();
        final ImageView avatar = (ImageView) mine.findViewById(R.id.mine_head_img);
        // The drawable shown before loading is kept, so the poll can tell by identity when it has
        // been replaced.
        final Drawable placeholder = avatar.getDrawable();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the avatar comes through Volley's ImageLoader, which hands images on after 100 ms
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return avatar.getDrawable() != placeholder;
            }
        });
        return mine;
    }

    /** More trades of the seed user, copies of its seed trade in other states. */
    private void addTrades(String... statuses) {
        // Row 0 is the seed user's trade, copied field by field into each new trade.
        Map<String, Object> seed = server.state().trades.rows.get(0);
        for (String status : statuses) {
            // A new map for each status, so the seed row itself is never changed.
            Map<String, Object> t = new LinkedHashMap<String, Object>(seed);
            // The id is dropped, so insert is not handed the seed's id.
            t.remove("id");
            t.put("status", status);
            server.state().trades.insert(t);
        }
    }

    @Test
    public void showsUserLevelAndOrderCounters() {
        // Two pay, one prepare, one foreign_shiped and one cancel; the counts 2, 1 and 1 checked
        // below follow from these statuses.
        addTrades("pay", "pay", "prepare", "foreign_shiped", "cancel");
        final View mine = openMine();
        // The counters appear only after the trade lists answer, so the test waits for the unpaid
        // counter to become visible.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mine.findViewById(R.id.mine_unpay_text).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("test@example.com", text(mine, R.id.mine_nick));
        assertEquals("银卡会员", text(mine, R.id.level_name));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.level_layout).getVisibility());
        // The level icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.member_icon_2,
                shadowOf(((ImageView) mine.findViewById(R.id.member_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("2", text(mine, R.id.mine_unpay_text));
        assertEquals("1", text(mine, R.id.mine_undeliver_text));
        assertEquals("1", text(mine, R.id.mine_unget_text));
    }

    @Test
    public void entriesOpenTheirScreens() {
        View mine = openMine();
        assertEquals(SetActivity.class.getName(), open(mine, R.id.mine_set_button).getComponent().getClassName());
        Intent orders = open(mine, R.id.mine_trade_layout);
        assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
        // The general orders entry passes no bundle, unlike the four counters below.
        assertNull(orders.getBundleExtra("KEY_BUNDLE"));
        int[] counters = {R.id.trade_unpay_layout, R.id.trade_undeliver_layout, R.id.trade_unget_layout, R.id.trade_finish_layout};
        // In order, the counter layouts map to order types 1 to 4 under MyOrderActivity.KEY_TYPE.
        for (int type = 1; type <= 4; type++) {
            orders = open(mine, counters[type - 1]);
            assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
            assertEquals(type, orders.getBundleExtra("KEY_BUNDLE").getInt(MyOrderActivity.KEY_TYPE));
        }
        assertEquals(ProductCollectActivity.class.getName(), open(mine, R.id.product_collect_layout).getComponent().getClassName());
        assertEquals(BrandCollectActivity.class.getName(), open(mine, R.id.brand_collect_layout).getComponent().getClassName());
        assertEquals(VoucherActivity.class.getName(), open(mine, R.id.voucher_layout).getComponent().getClassName());
        Intent address = open(mine, R.id.address_layout);
        assertEquals(ManageContactActivity.class.getName(), address.getComponent().getClassName());
        Bundle extra = address.getBundleExtra("KEY_BUNDLE");
        // The address screen is told it was opened from the Mine tab.
        assertEquals("VALUE_FROM_FRAGMENT_MINE", extra.getString("KEY_FROM_WHERE"));
        assertEquals(HelpActivity.class.getName(), open(mine, R.id.help_layout).getComponent().getClassName());
    }

    /**
     * Taps an entry and takes the intent it started; the assertion message makes a missing start
     * readable.
     */
    private Intent open(View mine, int id) {
        tap(mine.findViewById(id));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue("nothing started", next != null);
        return next;
    }
}
