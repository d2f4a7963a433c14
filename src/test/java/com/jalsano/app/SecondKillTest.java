/*
 * Tests the flash-sale list and its reminders. The page is built, left to finish its two loads,
 * and awaited until its RecyclerView has an exact row count. Session tabs, colours, button labels
 * and countdown text are then checked while the main looper's clock moves. A reminder tap starts
 * AlarmService: serve() delivers the recorded request to one service kept across calls, and ring()
 * fires the scheduled alarm through AlarmReceiver and reads the notification it posts. Other tests
 * cover a failed home data load and the countdown stopping while the page is stopped.
 */
package com.jalsano.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.jalsano.app.activities.SecondKillListActivity;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.reaceiver.AlarmReceiver;
import com.jalsano.app.service.AlarmService;
import com.jalsano.app.utils.UGTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J33: the flash sales of the home data file, their countdowns against the session time, and the
 * reminders through AlertService, AlarmService and AlarmReceiver.
 */
public class SecondKillTest extends AppTestCase {

    /**
     * The application context, used for system services and for calling the receiver directly.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The list loads in onCreate and again in onResume: both answers are in. */
    private SecondKillListActivity open(Intent intent, int rows) {
        SecondKillListActivity page = Robolectric.buildActivity(SecondKillListActivity.class, intent).setup().get();
        settled();
        return shows(page, rows);
    }

    private SecondKillListActivity shows(final SecondKillListActivity page, final int rows) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = page.findViewById(R.id.second_kill_list_recyclerView);
                // An exact count tells the four-row first session from the three-row second one.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
            }
        });
        return page;
    }

    private static Button button(SecondKillListActivity page, int row) {
        // Idling lets the RecyclerView lay out its rows; findViewByPosition returns null for a row
        // that isn't laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = page.findViewById(R.id.second_kill_list_recyclerView);
        return (Button) list.getLayoutManager().findViewByPosition(row).findViewById(R.id.second_kill_list_item_btn);
    }

    private static int colour(View tab) {
        // Tab backgrounds are read as plain colours; a non-ColorDrawable background would fail the
        // cast.
        return ((ColorDrawable) tab.getBackground()).getColor();
    }

    @Test
    public void listShowsTheSessionsAndCountsDown() {
        final SecondKillListActivity page = open(null, 4);
        assertEquals("闪购", text(page, R.id.actionbar_title));
        assertEquals("抢购中", text(page, R.id.second_kill_list_tv_11));
        assertEquals("即将开始", text(page, R.id.second_kill_list_tv_12));
        assertEquals("即将开始", text(page, R.id.second_kill_list_tv_13));
        // The chosen session's tab is pink and the others grey.
        assertEquals(0xFFC70066, colour(page.findViewById(R.id.second_kill_list_ll_01)));
        assertEquals(0xFF898B92, colour(page.findViewById(R.id.second_kill_list_ll_02)));
        assertEquals("马上抢", button(page, 0).getText().toString());

        // Moving the looper clock one second lets the countdown tick at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("距离本场结束还剩", text(page, R.id.second_kill_list_tv_msg));
        // Just under five hours remain in the running session, so after a second the time reads
        // 04:59:5x; the actual text is the failure message.
        assertTrue(text(page, R.id.second_kill_list_tv_time), text(page, R.id.second_kill_list_tv_time).startsWith("04:59:5"));

        showSecondSession(page);
        assertEquals("提醒我", button(page, 0).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("距离本场开始", text(page, R.id.second_kill_list_tv_msg));
        // The second session starts in just under six hours.
        assertTrue(text(page, R.id.second_kill_list_tv_time).startsWith("05:59:5"));
    }

    /** Shows the second session, whose products can be reminded of. */
    private SecondKillListActivity upcoming() {
        SecondKillListActivity page = open(null, 4);
        showSecondSession(page);
        return page;
    }

    /** Taps the second session's tab and waits for its three products. */
    private static void showSecondSession(final SecondKillListActivity page) {
        page.findViewById(R.id.second_kill_list_ll_02).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = page.findViewById(R.id.second_kill_list_recyclerView);
                return list.getAdapter().getItemCount() == 3;
            }
        });
    }

    /** Hands the service the request the screen sent, as Android does; the service lives on between requests. */
    private ServiceController<AlarmService> serve(ServiceController<AlarmService> service) {
        // The screen only asks for the service to start; the test has to deliver that request
        // itself.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), request.getComponent().getClassName());
        if (service == null) {
            // Created only on the first request; later requests go to the same instance, so a
            // cancel reaches the service that set the alarm.
            service = Robolectric.buildService(AlarmService.class, request).create();
        }
        service.withIntent(request).startCommand(0, 1);
        return service;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Lets the one scheduled alarm go off and returns the page its notification opens. */
    private Intent ring(String start, int notificationId) {
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The alarm goes off 3 × 60 × 1000 = 180000 ms before the decoded start time.
        assertEquals("3 minutes before the start", UGTime.decodeTime(start) - 3 * 60 * 1000, alarm.triggerAtTime);
        // The receiver is called directly with the intent saved in the alarm's PendingIntent, as
        // firing would deliver it.
        new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(notificationId);
        assertEquals("您关注的商品马上开始秒杀，快来抢购吧！", shadowOf(notification).getContentText().toString());
        // The intent behind the notification's content PendingIntent, which is the page a tap
        // would open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void reminderOfOneProductOpensItsPageAndCanBeCancelled() {
        SecondKillListActivity page = upcoming();
        Button remind = button(page, 0);
        remind.performClick();
        assertEquals("您已设置提醒,将于开场前3分钟提醒您!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("取消提醒", remind.getText().toString());
        ServiceController<AlarmService> service = serve(null);

        // The start shown on the page is a time of day; the bundle's start_at must contain it
        // between a space and a colon.
        String start = text(page, R.id.second_kill_list_tv_02);
        Bundle sale = service.getIntent().getBundleExtra("KEY_BUNDLE");
        assertEquals(1002, sale.getInt("productId"));
        assertTrue(sale.getString("start_at").contains(" " + start + ":"));

        // With a single reminder the notification id is the product's id.
        Intent opens = ring(sale.getString("start_at"), 1002);
        assertEquals(SingleProductActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(1002, opens.getBundleExtra("KEY_BUNDLE").getInt("productId"));
        assertEquals(sale.getString("end_at"), opens.getBundleExtra("KEY_BUNDLE").getString("end_at"));

        remind.performClick();
        assertEquals("您已取消提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("提醒我", remind.getText().toString());
        // The cancel request goes to the same service and must leave no alarm scheduled.
        serve(service);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void remindersOfTwoProductsOpenTheList() {
        SecondKillListActivity page = upcoming();
        button(page, 0).performClick();
        ServiceController<AlarmService> service = serve(null);
        String start = service.getIntent().getBundleExtra("KEY_BUNDLE").getString("start_at");
        button(page, 1).performClick();
        // The second product is in the same session, so the two reminders share one alarm.
        serve(service);

        // With two reminders the notification uses id 0 and opens the list instead of a product.
        Intent opens = ring(start, 0);
        assertEquals(SecondKillListActivity.class.getName(), opens.getComponent().getClassName());
        // getInt returns 0 both for a stored 0 and for a missing key.
        assertEquals(0, opens.getBundleExtra("KEY_BUNDLE").getInt("productId"));
        ActivityController<SecondKillListActivity> screen = Robolectric.buildActivity(SecondKillListActivity.class, opens).setup();
        SecondKillListActivity list = shows(screen.get(), 3);
        // Opened from the notification, the page must select the reminded second session and not
        // the first.
        assertEquals("the reminded session is chosen", 0xFFC70066, colour(list.findViewById(R.id.second_kill_list_ll_02)));
        assertEquals(0xFF898B92, colour(list.findViewById(R.id.second_kill_list_ll_01)));

        // back from a product page: the screen loads again and keeps the session
        screen.pause().resume();
        // The reload on resume has no visible end to wait for, so the test waits 1.5 s of wall
        // time before checking that the session is kept.
        final long settled = System.currentTimeMillis() + 1500;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > settled;
            }
        });
        RecyclerView rows = list.findViewById(R.id.second_kill_list_recyclerView);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(0xFFC70066, colour(list.findViewById(R.id.second_kill_list_ll_02)));
    }

    @Test
    public void homeDataFailureEndsTheLoadingWithAMessage() {
        // Without entry "165" in the server files, the home data request fails.
        server.state().files.remove("165");
        SecondKillListActivity page = Robolectric.buildActivity(SecondKillListActivity.class, (Intent) null).setup().get();
        toasted("网络错误，请稍候再试");
        settled();
        // The failure must still hide the loading view.
        assertEquals(View.GONE, page.findViewById(R.id.loading_request).getVisibility());
    }

    @Test
    public void remindersOfTwoProductsEachOpenTheirOwnProduct() {
        // Two reminders delivered one by one, each bundle holding only a product id.
        for (int id : new int[] {1002, 1005}) {
            Bundle sale = new Bundle();
            sale.putInt("productId", id);
            new AlarmReceiver().onReceive(app, new Intent().putExtra("KEY_BUNDLE", sale));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : new int[] {1002, 1005}) {
            // Each notification is kept under its own product id and opens that product.
            Intent opens = shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntent();
            assertEquals(id, opens.getBundleExtra("KEY_BUNDLE").getInt("productId"));
        }
    }

    @Test
    public void countdownStopsWhileTheScreenIsAway() {
        ActivityController<SecondKillListActivity> controller = Robolectric.buildActivity(SecondKillListActivity.class).setup();
        settled();
        SecondKillListActivity page = shows(controller.get(), 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once stopped, the countdown must stop too: three more seconds of looper time leave the
        // text unchanged.
        controller.pause().stop();
        String left = text(page, R.id.second_kill_list_tv_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, text(page, R.id.second_kill_list_tv_time));
    }
}
