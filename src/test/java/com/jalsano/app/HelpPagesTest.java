/*
 * Opens the help centre, its topic pages, the new-user gift page and the offline-store page the
 * way their callers do, then checks titles, texts and the intents they start. Only the gift test
 * for a logged-in user calls login. Pages reached from a tap are built from the intent the tap
 * started, so the extras a caller sets are what the opened page reads.
 */
package com.jalsano.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jalsano.app.activities.GiftActivity;
import com.jalsano.app.activities.HelpActivity;
import com.jalsano.app.activities.HelpNextActivity;
import com.jalsano.app.activities.MainActivity;
import com.jalsano.app.activities.OffOnlineActivity;
import com.jalsano.app.activities.RegisterPassword;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29 help pages and J30 the new-user gift and offline-store pages, opened as their callers open them. */
public class HelpPagesTest extends AppTestCase {

    private static AlertDialog confirm() {
        // Presses the positive button of the latest dialog and idles the looper so work queued by
        // the click runs. It returns the dialog so the caller can still read its message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void hotlineAsksForThePhonePermissionThenCalls() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("帮助中心", text(help, R.id.actionbar_title));

        // Without the permission, confirming asks for CALL_PHONE, and the only thing started is
        // the permission request, not a call.
        help.findViewById(R.id.tel_layout).performClick();
        assertEquals("确认拨打400-555-0100吗?", shadowOf(confirm()).getMessage().toString());
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(help).getLastRequestedPermission().requestedPermissions);
        assertEquals("no call before the permission", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(help).getNextStartedActivity().getAction());

        // Once the permission is granted, the same tap and confirm start ACTION_CALL with a tel:
        // URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        help.findViewById(R.id.tel_layout).performClick();
        confirm();
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-555-0100", call.getDataString());
    }

    /** Taps a help row and opens the page it asks for; returns its first list row. */
    private View openTopic(HelpActivity help, int row, String title, int rows) {
        help.findViewById(row).performClick();
        Intent next = shadowOf(help).getNextStartedActivity();
        // Every topic opens the same HelpNextActivity; the page it shows depends on what the
        // tapped row put in the intent.
        assertEquals(HelpNextActivity.class.getName(), next.getComponent().getClassName());
        HelpNextActivity page = Robolectric.buildActivity(HelpNextActivity.class, next).setup().get();
        assertEquals(title, text(page, R.id.actionbar_title));
        ListView list = (ListView) page.findViewById(R.id.helpnextlistview);
        // The title doubles as the failure message, so a wrong row count names its topic.
        assertEquals(title, rows, list.getAdapter().getCount());
        // Builds row 0 with no recycled view, since the tests read only the first row.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void eachHelpRowShowsItsOwnTopic() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();

        // The row counts differ by topic (2, 4, 4, 6, 2, 1), which catches a row opening another
        // row's topic.
        View first = openTopic(help, R.id.payment_layout, "付款方式", 2);
        assertEquals("目前支持货到付款和多种在线支付方式。", text(first, R.id.helptoptext));
        assertEquals("1.货到付款:", text(first, R.id.helpitemtext1));

        first = openTopic(help, R.id.refunding_layout, "退换货说明", 4);
        // In the return-policy topic the first row hides its top text and starts directly with the
        // numbered item.
        assertEquals(View.GONE, first.findViewById(R.id.helptoptext).getVisibility());
        assertEquals("1.退换货政策:", text(first, R.id.helpitemtext1));

        first = openTopic(help, R.id.special_refunding_layout, "特殊商品退换货", 4);
        assertEquals("1.不予退货商品：", text(first, R.id.helpitemtext1));

        first = openTopic(help, R.id.watch_layout, "手表售后服务政策", 6);
        assertTrue(text(first, R.id.helpitemtext2).contains("手表均为正规渠道供应的正品"));

        first = openTopic(help, R.id.guarantee_layout, "正品保证", 2);
        assertEquals("1.品质保证：", text(first, R.id.helpitemtext1));

        first = openTopic(help, R.id.pack_layout, "货品包装", 1);
        assertTrue(text(first, R.id.helptoptext).contains("礼盒包装"));
    }

    /** Taps a tile on the home tab and returns the page it starts. */
    private Intent homeTile(int tile) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The idle runs work posted during setup before the tile is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(tile).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void giftPageSendsAGuestToRegister() {
        Intent open = homeTile(R.id.giftLayout);
        assertEquals(GiftActivity.class.getName(), open.getComponent().getClassName());
        GiftActivity gift = Robolectric.buildActivity(GiftActivity.class, open).setup().get();
        assertEquals("新人礼包", text(gift, R.id.actionbar_title));
        assertTrue(text(gift, R.id.gift_money).contains("1888元专享"));
        assertTrue(text(gift, R.id.gitf_voucher_text).contains("“我的”—“我的优惠券”"));

        gift.findViewById(R.id.go_register).performClick();
        Intent next = shadowOf(gift).getNextStartedActivity();
        assertEquals(RegisterPassword.class.getName(), next.getComponent().getClassName());
        // The register page is told it was opened from the gift page through from in KEY_BUNDLE.
        assertEquals("GiftActivity", next.getBundleExtra("KEY_BUNDLE").getString("from"));
    }

    @Test
    public void giftPageOnlyWarnsALoggedInUser() {
        login();
        GiftActivity gift = Robolectric.buildActivity(GiftActivity.class).setup().get();
        gift.findViewById(R.id.go_register).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A logged-in user only sees a warning dialog, and no page is started.
        assertEquals("已经登录请先退出登录", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(gift).getNextStartedActivity());
    }

    @Test
    public void offlineStoresPageOpensFromHome() {
        Intent open = homeTile(R.id.storeLayout);
        assertEquals(OffOnlineActivity.class.getName(), open.getComponent().getClassName());
        Activity stores = Robolectric.buildActivity(OffOnlineActivity.class, open).setup().get();
        assertEquals("线下门店", text(stores, R.id.actionbar_title));
        // The action bar's back button finishes the page.
        stores.findViewById(R.id.actionbar_back).performClick();
        assertTrue(stores.isFinishing());
    }
}
