/*
 * Runs Login under Robolectric against the stub server, mostly starting it the way MainActivity's
 * Mine tab does, so that the request code and the result can be checked. The successful phone
 * login is followed through the user saved in UserManager, the stored session cookie and the push
 * registration seen in the server's state. It then goes back to MainActivity, where the result is
 * handed in with receiveResult and the Mine tab shows the user. The other tests cover the server's
 * refusals, the checks made before sending, DEditText's clear button, the hand-off of an
 * unactivated phone to RegisterVerify, a failing session request, the Enter key and a cancelled
 * registration.
 */
package com.jalsano.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalsano.app.activities.Login;
import com.jalsano.app.activities.MainActivity;
import com.jalsano.app.activities.RegisterVerify;
import com.jalsano.app.fragments.FragmentMine;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.widget.DEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23 login (from the Mine tab), J4 the push registration that follows it, and the login's refusals. */
public class LoginTest extends AppTestCase {

    /**
     * Kept so the login result can later be delivered back to it.
     */
    private MainActivity main;
    /**
     * The intent MainActivity started; receiveResult pairs the result with it.
     */
    private Intent loginIntent;

    /** Login as MainActivity starts it for the Mine tab of a logged-out user. */
    private Login openLoginFromMineTab() {
        // Built without login(), so the Mine tap finds no user and starts Login for a result.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.tabMine));
        // peek does not remove the entry; the request code must be the one MainActivity uses for
        // the Mine tab.
        ShadowActivity.IntentForResult next = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_FROM_MAINACTIVITY_MINE, next.requestCode);
        loginIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(Login.class.getName(), loginIntent.getComponent().getClassName());
        // Login is built from the same intent, so it sees whatever extras MainActivity put in it.
        return Robolectric.buildActivity(Login.class, loginIntent).setup().get();
    }

    /**
     * Fills both fields through the helper and taps the login button, the same path a user takes.
     */
    private static void submit(Login login, String account, String password) {
        type(login, R.id.email_or_phone, account);
        type(login, R.id.password, password);
        tap(login.findViewById(R.id.login_layout));
    }

    @Test
    public void phoneLoginSavesSessionRegistersPushAndOpensMine() {
        final Login login = openLoginFromMineTab();
        submit(login, "13800000000", "123456");
        // Login finishes only after the server has answered, so the test polls on isFinishing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserManager users = UserManager.getInstance(login);
        assertEquals(10001, users.getUser().getId());
        assertEquals("测试用户", users.getUser().getName());
        // the cookie kept on the device names the server's logged-in session
        assertEquals(Integer.valueOf(10001), savedSession().userId);

        // the device is tied to the user on the message host, the user's channel subscribed
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are checked in one poll, since the channel and the device record
                // need not be written at the same moment.
                return pushChannels().contains("jalsano_android_10001") && "10001".equals(pushDevice().get("user_id"));
            }
        });
        // Read only after the wait, once the device record exists.
        assertEquals("2", pushDevice().get("app"));

        // back in MainActivity the Mine tab opens for the user
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric does not pass results between separately built activities, so the result is
        // handed to main by hand, together with the intent it started.
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        // idle runs the work the result triggers, so the Mine fragment is in place before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentMine);
        // The nickname text is filled in after the fragment appears, so it is awaited separately.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "test@example.com".equals(((TextView) main.findViewById(R.id.mine_nick)).getText().toString());
            }
        });
    }

    @Test
    public void emailLoginWithWrongPasswordIsRefused() {
        Login login = openLoginFromMineTab();
        submit(login, "test@example.com", "654321");
        // The refusal comes with the server's reply, so the toast is awaited.
        waitFor(toastShown());
        assertEquals("账号和密码不匹配", ShadowToast.getTextOfLatestToast());
        // The button must be enabled again, so the user can try again.
        assertTrue(login.findViewById(R.id.login_layout).isEnabled());
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance(login).isLogin());
    }

    @Test
    public void unknownPhoneIsRefused() {
        Login login = openLoginFromMineTab();
        submit(login, "13900000000", "123456");
        waitFor(toastShown());
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyAccountOrShortPasswordIsRefused() {
        Login login = openLoginFromMineTab();
        // Both refusals are read with no wait, so they are decided before any request is sent.
        submit(login, "", "123456");
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        submit(login, "13800000000", "123");
        assertEquals("密码长度应该为6-20位", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void clearButtonShowsForFocusedTextAndEmptiesTheField() {
        Login login = openLoginFromMineTab();
        DEditText phone = (DEditText) login.findViewById(R.id.email_or_phone);
        // The clear control is the DEditText's second child.
        TextView clear = (TextView) phone.getChildAt(1);
        // The field gets focus before text is typed, because the clear control shows only for a
        // focused field with text.
        phone.getEditText().requestFocus();
        type(login, R.id.email_or_phone, "13800000000");
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals("清除", clear.getText().toString());
        tap(clear);
        // Once emptied, the field hides the control again.
        assertEquals("", phone.getText());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void phoneNotActivatedGoesToVerify() {
        // An account the server reports as not yet activated, as the login below shows.
        server.state().createAccount("13911112222", "123456", null);
        Login login = openLoginFromMineTab();
        submit(login, "13911112222", "123456");
        Intent next = nextStarted(login);
        assertEquals(RegisterVerify.class.getName(), next.getComponent().getClassName());
        assertEquals("13911112222", next.getBundleExtra("KEY_BUNDLE").getString("phone"));
        // No session is stored when the login stops at verification.
        assertNull(savedSession());
    }

    @Test
    public void sessionLostAfterTheLoginLetsTheUserTryAgain() {
        // the server logs the session in and answers; the session request after it fails
        server.state().failing.add("GET /sessions.json");
        // Built without the Mine-tab intent; this path needs no caller extras.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        submit(login, "test@example.com", "123456");
        waitFor(toastShown());
        assertEquals("网络错误，请稍候再试", ShadowToast.getTextOfLatestToast());
        // The failure must leave the button enabled and Login open for another try.
        assertTrue(login.findViewById(R.id.login_layout).isEnabled());
        assertFalse(login.isFinishing());
    }

    @Test
    public void enterInThePasswordFieldChecksOnce() {
        Login login = openLoginFromMineTab();
        // Both the key-down and the key-up of one Enter press reach onKey, yet only one of them
        // may run the check, so exactly one toast is shown.
        login.onKey(null, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        login.onKey(null, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void backingOutOfRegistrationKeepsTheLoginOpen() {
        Bundle caller = new Bundle();
        caller.putInt("requestData", 1);
        // Login is started with a caller bundle holding requestData 1.
        Login login = Robolectric.buildActivity(Login.class, new Intent().putExtra("KEY_BUNDLE", caller)).setup().get();
        tap(login.findViewById(R.id.go_register));
        // The registration screen was started for a result; a cancelled result must leave Login
        // open rather than finish it.
        ShadowActivity.IntentForResult register = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(register.intent, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
    }
}
