/*
 * Exercises the address book: the ManageContactActivity list, the AddContactActivity and
 * UpdateContactActivity forms, and the pick-an-address mode used by the order form. Everything
 * runs against the stub server's contacts table and the seed account 10001's defaultContactId.
 * openManage stores the controller, activity and RecyclerView in fields that waitForRows and
 * returnFrom read, so it must run before them. A child form is started for a result and built
 * separately from the captured intent while the list is paused and stopped. returnFrom then
 * replays the return by restarting the list, delivering a cancelled result and resuming it. Each
 * check looks at both the views and the server rows.
 */
package com.jalsano.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsano.app.activities.AddContactActivity;
import com.jalsano.app.activities.ManageContactActivity;
import com.jalsano.app.activities.UpdateContactActivity;
import com.jalsano.app.mvpmodels.Contact;
import com.jalsano.app.widget.DEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.J;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: the address book as the Mine tab and the order form open it. */
public class ContactTest extends AppTestCase {

    /**
     * Set by openManage and shared by the helpers and the assertions that follow it.
     */
    private ActivityController<ManageContactActivity> controller;
    private ManageContactActivity manage;
    private RecyclerView list;

    /** An address of the seed user kept by the server. */
    private int contact(String name, String province, String city, String town) {
        // Every address gets the same mobile and postcode, and its street is derived from the
        // name: contact("家", …) stores the address 家的家. The id the table assigns is returned.
        return (Integer) server.state().contacts.insert(J.map("user_id", 10001, "name", name, "mobile", "13911112222",
                "postcode", "100000", "province", province, "city", city, "town", town, "address", name + "的家",
                "country", "中国", "updated_at", "2024-01-01T00:00:00+08:00")).get("id");
    }

    private Integer defaultId() {
        // Integer, so it is null while the account has no default address.
        return server.state().accounts.get(10001).defaultContactId;
    }

    /**
     * ManageContactActivity with the bundle its caller gives, once both loads that opening it
     * starts (onCreate, onResume) are answered, with the default address either of them sets.
     */
    private void openManage(String from, int contactId) {
        Bundle bundle = new Bundle();
        bundle.putString(ManageContactActivity.KEY_FROM_WHERE, from);
        // A non-positive id leaves k_contact_id out, so -1 opens the list with no current address.
        if (contactId > 0) {
            bundle.putInt("k_contact_id", contactId);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageContactActivity.class);
        intent.putExtra("KEY_BUNDLE", bundle);
        controller = Robolectric.buildActivity(ManageContactActivity.class, intent).setup();
        manage = controller.get();
        list = (RecyclerView) manage.findViewById(R.id.recyclerView);
        loaded(manage);
        settled();
    }

    private static void nextTap() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Picks a spinner row and waits for its listener to fill the next spinner. */
    private static void select(Activity activity, int id, final int position) {
        final Spinner spinner = (Spinner) activity.findViewById(id);
        // Spinners start at position 0, the placeholder row (STR_CHOOSE_PROVINCE for the
        // province), so real entries begin at 1. The final idle runs work the selection queued
        // before the caller reads the next spinner.
        spinner.setSelection(position);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spinner.getSelectedItemPosition() == position;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String selected(Activity activity, int id) {
        // String.valueOf gives "null" instead of throwing when nothing is selected.
        return String.valueOf(((Spinner) activity.findViewById(id)).getSelectedItem());
    }

    private static void finished(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The forms close themselves after a successful save or delete, so isFinishing
                // marks that the server call has come back.
                return activity.isFinishing();
            }
        });
    }

    private void waitForRows(final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both counts must equal count exactly, so a list still showing an extra stale row
                // does not pass.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count;
            }
        });
    }

    /** Back on the list after a screen it started for a result closed. */
    private void returnFrom(ShadowActivity.IntentForResult started) {
        // Restart, then the result, then resume: Android delivers onActivityResult before
        // onResume. The data is null and the result cancelled, so whatever the list then shows
        // comes from its own reload, not from the result.
        controller.restart();
        shadowOf(manage).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
    }

    @Test
    public void firstAddressAddedFromTheEmptyBookBecomesTheDefault() {
        login();
        openManage(ManageContactActivity.VALUE_FROM_FRAGMENT_MINE, -1);
        // The empty book hides the toolbar's right button and shows no rows.
        assertEquals(View.GONE, manage.findViewById(R.id.toolbarRightBtn).getVisibility());
        assertEquals(0, list.getChildCount());

        manage.findViewById(R.id.add).performClick();
        ShadowActivity.IntentForResult started = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(AddContactActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(ManageContactActivity.REQUEST_FROM_ADD_CONTACT, started.requestCode);
        // Puts the list in the background, as it would be while the form is in front.
        controller.pause().stop();

        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, started.intent).setup().get();
        loaded(add);
        // the area tree in Chinese, read from an answer without a charset
        assertEquals(AddContactActivity.STR_CHOOSE_PROVINCE, selected(add, R.id.province));
        // Position 3 of the province spinner is 广东省. Each selection refills the next spinner, so
        // city and town are chosen only after their parent.
        select(add, R.id.province, 3);
        assertEquals("广东省", selected(add, R.id.province));
        select(add, R.id.city, 2);
        assertEquals("深圳市", selected(add, R.id.city));
        select(add, R.id.town, 2);
        assertEquals("南山区", selected(add, R.id.town));
        type(add, R.id.name, "张三");
        type(add, R.id.phone, "13912345678");
        type(add, R.id.mailNum, "518000");
        type(add, R.id.address, "科技园一路1号");
        ((CheckBox) add.findViewById(R.id.setDefault)).setChecked(true);
        add.findViewById(R.id.save_contact).performClick();
        finished(add);

        assertEquals(1, server.state().contacts.rows.size());
        Map<String, Object> saved = server.state().contacts.rows.get(0);
        assertEquals("张三", saved.get("name"));
        assertEquals("518000", saved.get("postcode"));
        assertEquals("南山区", saved.get("town"));
        // The country is stored as 中国 although the form never typed one.
        assertEquals("中国", saved.get("country"));
        assertEquals(saved.get("id"), defaultId());

        returnFrom(started);
        waitForRows(1);
        View row = list.getChildAt(0);
        assertEquals("张三", text(row, R.id.name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.defaultLabel).getVisibility());
        // The row joins province, city, town and street with no separators.
        assertEquals("广东省深圳市南山区科技园一路1号", text(row, R.id.address));
    }

    @Test
    public void longPressSetsTheDefaultAndDeletes() {
        login();
        int home = contact("家", "北京市", "北京市", "海淀区");
        int office = contact("公司", "上海市", "上海市", "徐汇区");
        openManage(ManageContactActivity.VALUE_FROM_FRAGMENT_MINE, -1);
        waitForRows(2);
        // no default yet: the first address is made the default
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls because the default is recorded only some time after the rows appear; once
                // any default is set, it must be the first address.
                return defaultId() != null;
            }
        });
        assertEquals(home, (int) defaultId());

        // Row 1 is office; the dialog names the contact it acts on.
        list.getChildAt(1).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在操作 公司 联系人地址", text(dialog.getWindow().getDecorView(), R.id.name));
        dialog.findViewById(R.id.setDefault).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        assertEquals(office, (int) defaultId());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the new default moves to the top with the label, and the former default
        // loses it.
        assertEquals("公司", text(list.getChildAt(0), R.id.name));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.defaultLabel).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.defaultLabel).getVisibility());

        // Row 1 is now home, because office moved to position 0.
        nextTap();
        list.getChildAt(1).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete).performClick();
        toasted("删除成功");
        assertNull(server.state().contacts.find(home));
        waitForRows(1);
        assertEquals("公司", text(list.getChildAt(0), R.id.name));
    }

    @Test
    public void updateScreenEditsSetsDefaultAndDeletes() {
        login();
        int home = contact("家", "北京市", "北京市", "海淀区");
        int office = contact("公司", "广东省", "深圳市", "福田区");
        // Home is made the default directly on the server before the list opens.
        server.state().accounts.get(10001).defaultContactId = home;
        openManage(ManageContactActivity.VALUE_FROM_FRAGMENT_MINE, -1);
        waitForRows(2);

        list.getChildAt(1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(UpdateContactActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(ManageContactActivity.REQUEST_FROM_UPDATE_CONTACT, started.requestCode);
        Bundle extras = started.intent.getBundleExtra("KEY_BUNDLE");
        // The form gets the whole Contact as a serializable and its row position, here 1 for
        // office.
        assertEquals(office, ((Contact) extras.getSerializable("KEY_CONTACT_DATA")).getId());
        assertEquals(1, extras.getInt("k_position"));
        controller.pause().stop();

        final UpdateContactActivity update = Robolectric.buildActivity(UpdateContactActivity.class, started.intent).setup().get();
        loaded(update);
        // the saved province, city and town are chosen again
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits on the town because it is the last spinner refilled in the province, city,
                // town chain; once it matches, the other two are already set.
                return selected(update, R.id.town).equals("福田区");
            }
        });
        assertEquals("广东省", selected(update, R.id.province));
        assertEquals("深圳市", selected(update, R.id.city));
        assertEquals("公司", ((DEditText) update.findViewById(R.id.name)).getText());
        // The set-default row shows only for an address that is not the default.
        assertEquals(View.VISIBLE, update.findViewById(R.id.setDefault).getVisibility());
        type(update, R.id.address, "深南大道2号");
        ((CheckBox) update.findViewById(R.id.setDefault)).setChecked(true);
        update.findViewById(R.id.save_contact).performClick();
        finished(update);
        assertEquals("深南大道2号", server.state().contacts.find(office).get("address"));
        assertEquals(office, (int) defaultId());

        returnFrom(started);
        // Polls until the edited address, now the default, has moved to the first row.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2 && text(list.getChildAt(0), R.id.name).equals("公司");
            }
        });
        assertEquals("广东省深圳市福田区深南大道2号", text(list.getChildAt(0), R.id.address));

        // the default address opens without the set-default row; 删除 asks first
        nextTap();
        list.getChildAt(0).performClick();
        started = shadowOf(manage).getNextStartedActivityForResult();
        // The position sent is now 0, the default's new place.
        assertEquals(0, started.intent.getBundleExtra("KEY_BUNDLE").getInt("k_position"));
        UpdateContactActivity second = Robolectric.buildActivity(UpdateContactActivity.class, started.intent).setup().get();
        loaded(second);
        assertEquals(View.GONE, second.findViewById(R.id.setDefault).getVisibility());
        // On the update screen the toolbar button deletes, and only after the confirm dialog.
        second.findViewById(R.id.toolbarRightBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finished(second);
        assertNull(server.state().contacts.find(office));
        // Deleting the default address clears the account's default to null.
        assertNull(defaultId());
    }

    @Test
    public void orderFormPicksAnAddress() {
        login();
        int home = contact("家", "北京市", "北京市", "海淀区");
        int office = contact("公司", "上海市", "上海市", "徐汇区");
        server.state().accounts.get(10001).defaultContactId = home;
        // SubmitOrderActivity passes the address it shows
        openManage(ManageContactActivity.VALUE_FROM_SUBMIT_ORDER, home);
        waitForRows(2);
        // In order-form mode the toolbar's right button reads 编辑.
        assertEquals("编辑", ((TextView) manage.findViewById(R.id.toolbarRightBtn)).getText().toString());
        // The circle marks the address passed in as k_contact_id (home, at row 0).
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.circle).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.circle).getVisibility());

        // A tap picks rather than edits: the list finishes with RESULT_OK and the picked Contact,
        // province included, under KEY_CONTACT_DATA.
        list.getChildAt(1).performClick();
        assertTrue(manage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        Contact picked = (Contact) shadowOf(manage).getResultIntent().getSerializableExtra(ManageContactActivity.KEY_CONTACT_DATA);
        assertEquals(office, picked.getId());
        assertEquals("上海市", picked.getProvince());
    }

    @Test
    public void emptyBookGivesTheOrderFormNoAddress() {
        login();
        openManage(ManageContactActivity.VALUE_FROM_SUBMIT_ORDER, -1);
        assertEquals(0, list.getChildCount());
        // Leaving an empty book still returns RESULT_OK with a Contact, whose id is -1, so the
        // caller receives an object and not null.
        manage.onBackPressed();
        assertTrue(manage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        Contact none = (Contact) shadowOf(manage).getResultIntent().getSerializableExtra(ManageContactActivity.KEY_CONTACT_DATA);
        assertEquals(-1, none.getId());
    }

    @Test
    public void addressFormRefusesAWrongPhoneOrPostcode() {
        login();
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddContactActivity.class)).setup().get();
        loaded(add);
        type(add, R.id.name, "张三");
        type(add, R.id.phone, "2391234567");
        type(add, R.id.mailNum, "518000");
        type(add, R.id.address, "科技园一路1号");
        add.findViewById(R.id.save_contact).performClick();
        assertEquals("手机号码为1开头的11位数字", ShadowToast.getTextOfLatestToast());

        type(add, R.id.phone, "13912345678");
        type(add, R.id.mailNum, "5180a0");
        add.findViewById(R.id.save_contact).performClick();
        assertEquals("邮政编码为6位数字", ShadowToast.getTextOfLatestToast());

        type(add, R.id.mailNum, "518000");
        add.findViewById(R.id.save_contact).performClick();
        assertEquals("省份不能为空", ShadowToast.getTextOfLatestToast());

        // Province and city are chosen but the town is left at its placeholder, so the town
        // message is the one expected.
        select(add, R.id.province, 1);
        select(add, R.id.city, 1);
        add.findViewById(R.id.save_contact).performClick();
        assertEquals("区/县不能为空", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // No rejected attempt closes the form or stores a row.
        assertFalse(add.isFinishing());
        assertTrue(server.state().contacts.rows.isEmpty());
    }

    @Test
    public void contactsThatFailToLoadShowAnEmptyList() {
        login();
        StubServer.stop();
        openManage(ManageContactActivity.VALUE_FROM_FRAGMENT_MINE, -1);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        // Unlike the favourites grid, the list gets an adapter even on failure, one with zero
        // items.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
