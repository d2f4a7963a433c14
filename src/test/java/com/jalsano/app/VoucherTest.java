/*
 * Robolectric tests open the voucher screen against the server's voucher rows and event data,
 * which each test adjusts first. open builds the activity, then idle waits for loading_request to
 * hide and runs the main looper for a second so the list is laid out. Row reads go through the
 * ListView, with its footer left out of the count. redeem types a code, clears earlier toasts,
 * clicks add, then waits for the new toast and the reload. The last test sorts MyVoucherBean
 * values directly, without the screen.
 */
package com.jalsano.app;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jalsano.app.activities.VoucherActivity;
import com.jalsano.app.models.MyVoucherBean;
import com.jalsano.app.widget.DEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import stubserver.J;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28: the voucher screen as the Mine tab opens it: usable and used tabs, redeeming a code. */
public class VoucherTest extends AppTestCase {

    /**
     * Both fields are set by open and read by every helper.
     */
    private VoucherActivity screen;
    private ListView list;

    private void open() {
        screen = Robolectric.buildActivity(VoucherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoucherActivity.class)).setup().get();
        list = (ListView) screen.findViewById(R.id.voucher_list);
        idle();
    }

    /** Waits until the loading view is gone and the list is laid out. */
    private void idle() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.loading_request).getVisibility() == View.GONE;
            }
        });
        // Running the looper clock forward one second lets posted layout work run. Without it,
        // getChildAt can still return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Map<String, Object> voucher(String code) {
        for (Map<String, Object> v : server.state().vouchers.rows) {
            if (code.equals(v.get("code"))) {
                return v;
            }
        }
        // A code missing from the seed fails the test with that code as the message.
        throw new AssertionError(code);
    }

    /** The voucher rows shown (the list ends in a footer). */
    private int rows() {
        // The adapter count includes the footer. For example, one voucher plus the footer gives 2
        // − 1 = 1.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private String text(int row, int id) {
        // getChildAt counts laid-out children, which match adapter positions only while the list
        // is scrolled to the top.
        return text(list.getChildAt(row), id);
    }

    private String text(int id) {
        return text(screen, id);
    }

    private void redeem(final String code) {
        ((DEditText) screen.findViewById(R.id.voucher_edit)).setText(code);
        // Clearing earlier toasts lets the wait below see only the toast caused by this click.
        ShadowToast.reset();
        screen.findViewById(R.id.voucher_add_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        idle();
    }

    @Test
    public void usableAndUsedTabsAndRedeemingACode() {
        login();
        // the seed user's 满1000减100 went into an order; its 春季券 ended yesterday
        voucher("SEED0012").put("trade_id", 36801);
        open();
        // Of the seed user's vouchers, only 新人礼券 is still usable, and the tab title carries that
        // count.
        assertEquals("可用（1）", text(R.id.use_text));
        assertEquals(1, rows());
        assertEquals("50", text(0, R.id.money));
        assertEquals("新人礼券", text(0, R.id.voucher_name));
        assertEquals("单件商品满299减50", text(0, R.id.voucher_limit));
        // The validity period reads as two dotted dates joined by a dash, e.g.
        // yyyy.MM.dd-yyyy.MM.dd.
        assertTrue(text(0, R.id.vouchers_time).matches("\\d{4}\\.\\d\\d\\.\\d\\d-\\d{4}\\.\\d\\d\\.\\d\\d"));
        assertEquals(View.GONE, screen.findViewById(R.id.empty_layout).getVisibility());

        screen.findViewById(R.id.used_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The used tab lists both the voucher spent on an order and the expired one, and its
        // underline replaces the usable tab's underline.
        assertEquals(2, rows());
        assertEquals("满1000减100", text(0, R.id.voucher_name));
        assertEquals("春季券", text(1, R.id.voucher_name));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.used_line).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.use_line).getVisibility());

        // The code is typed in lower case while the row holds "SAVE100", so the code is matched
        // regardless of case.
        redeem("save100");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(10001, voucher("SAVE100").get("user_id"));
        // back on the usable tab, the new voucher with them
        assertEquals("可用（2）", text(R.id.use_text));
        // The new voucher appears second on the usable tab, and the code field is cleared after
        // the redeem.
        assertEquals(2, rows());
        assertEquals("满1000减100", text(1, R.id.voucher_name));
        assertEquals("", ((DEditText) screen.findViewById(R.id.voucher_edit)).getText());
    }

    @Test
    public void anEventThatEndedAnHourAgoHasExpiredInAnyZone() {
        login();
        // the server's times are Beijing time; the device is on UTC
        server.state().events.get("12").addProperty("ended_at", J.time(System.currentTimeMillis() - 3600 * 1000L));
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            open();
        } finally {
            // The default zone is restored even if open throws, so later tests run in their usual
            // zone.
            TimeZone.setDefault(zone);
        }
        // The expired event's voucher leaves the usable tab: the count falls from 2 to 1.
        assertEquals("可用（1）", text(R.id.use_text));
        assertEquals("新人礼券", text(0, R.id.voucher_name));
        screen.findViewById(R.id.used_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows());
        assertEquals("满1000减100", text(0, R.id.voucher_name));
    }

    @Test
    public void aWrongOrEmptyCodeIsRefused() {
        login();
        open();
        assertEquals("可用（2）", text(R.id.use_text));
        // SPRING30's event is over
        redeem("SPRING30");
        assertEquals("添加代金券失败", ShadowToast.getTextOfLatestToast());
        assertNull(voucher("SPRING30").get("user_id"));
        redeem("");
        assertEquals("添加代金券失败", ShadowToast.getTextOfLatestToast());
        // a code already taken
        redeem("SEED0011");
        assertEquals("添加代金券失败", ShadowToast.getTextOfLatestToast());
        assertEquals("可用（2）", text(R.id.use_text));
        assertEquals(2, rows());
    }

    @Test
    public void noVouchersShowTheEmptyPage() {
        login();
        for (Iterator<Map<String, Object>> it = server.state().vouchers.rows.iterator(); it.hasNext(); ) {
            // Integer.valueOf(10001).equals also copes with rows whose user_id is null.
            // Iterator.remove deletes the seed user's rows in place.
            if (Integer.valueOf(10001).equals(it.next().get("user_id"))) {
                it.remove();
            }
        }
        open();
        assertEquals("可用（0）", text(R.id.use_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_layout).getVisibility());
        screen.findViewById(R.id.used_text).performClick();
        // The used tab shows the empty page as well when there is nothing to list.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(0, rows());
    }

    private static MyVoucherBean endingAt(String time) {
        MyVoucherBean voucher = new MyVoucherBean();
        voucher.setEndtime(time);
        return voucher;
    }

    @Test
    public void vouchersSortByEndTimeWithNoonAfterMorningAndAnyZoneSuffix() {
        List<MyVoucherBean> vouchers = new ArrayList<MyVoucherBean>(Arrays.asList(endingAt("2024-05-01 12:30:00+08:00"),
                endingAt("2024-05-01 10:00:00Z"), endingAt("2024-05-01 09:00:00+08:00"), endingAt("2024-05-01 11:00:00-05:00")));
        // Ordering follows the wall-clock time before the zone suffix, and the suffix is
        // disregarded. The result is 09:00, 10:00, 11:00, 12:30, even though 12:30+08:00 is
        // earlier as an instant than 10:00Z.
        Collections.sort(vouchers);
        assertEquals("2024-05-01 09:00:00+08:00", vouchers.get(0).getEndtime());
        assertEquals("2024-05-01 10:00:00Z", vouchers.get(1).getEndtime());
        assertEquals("2024-05-01 11:00:00-05:00", vouchers.get(2).getEndtime());
        assertEquals("2024-05-01 12:30:00+08:00", vouchers.get(3).getEndtime());
    }
}
