/*
 * Covers the settings page reached from the Mine tab. openSettings logs in, builds MainActivity
 * and waits until push registration shows the user's channel and user id. It then taps through to
 * SetActivity via the recorded intent. Logout is checked on the server (session gone), on the
 * device (cookie gone, not logged in) and in push registration (user channel removed). The
 * password change walks the local checks first, then the server's old-password check, and ends
 * logged out with the new password stored.
 */
package com.jalsano.app;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jalsano.app.activities.MainActivity;
import com.jalsano.app.activities.ModifiedPassWordActivity;
import com.jalsano.app.activities.SetActivity;
import com.jalsano.app.fragments.FragmentMine;
import com.jalsano.app.helpers.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: settings, reached from the Mine tab: logout (with J4's push channel removed) and the password change. */
public class SettingsTest extends AppTestCase {

    /** SetActivity as the Mine tab's settings button opens it, with the user's push channel in place. */
    private SetActivity openSettings() {
        // Logging in first makes MainActivity start as a logged-in device and register the user's
        // channel.
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity registers a logged-in device with the user's channel
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pushChannels().contains("jalsano_android_10001") && "10001".equals(pushDevice().get("user_id"));
            }
        });
        tap(main.findViewById(R.id.tabMine));
        // Idling commits the fragment switch so findFragmentById returns the Mine fragment.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentMine mine = (FragmentMine) main.getSupportFragmentManager().findFragmentById(R.id.container);
        tap(mine.getView().findViewById(R.id.mine_set_button));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SetActivity.class, next).setup().get();
    }

    private static void assertLoggedOutTo(Intent next) {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserManager.getInstance(RuntimeEnvironment.getApplication()).isLogin());
    }

    @Test
    public void logoutEndsSessionAndRemovesPushChannel() {
        SetActivity set = openSettings();
        // Kept before logout so the server's session table can later be checked for this exact
        // object.
        State.Session session = savedSession();
        assertEquals(Integer.valueOf(10001), session.userId);
        tap(set.findViewById(R.id.out_layout));
        assertLoggedOutTo(nextStarted(set));
        assertTrue(set.isFinishing());
        // the server forgot the session, the device its cookie
        assertFalse(server.state().sessions.containsValue(session));
        // The device's saved session must be gone as well.
        assertNull(savedSession());
        // the device no longer belongs to the user, nor listens on the user's channel
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !pushChannels().contains("jalsano_android_10001") && "".equals(pushDevice().get("user_id"));
            }
        });
        // After logout the device still listens on the general channel.
        assertTrue(pushChannels().contains("jalsano_android"));
    }

    @Test
    public void passwordChangeChecksOldPasswordThenLogsOut() {
        SetActivity set = openSettings();
        tap(set.findViewById(R.id.set_password_layout));
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(ModifiedPassWordActivity.class.getName(), next.getComponent().getClassName());
        ModifiedPassWordActivity screen = Robolectric.buildActivity(ModifiedPassWordActivity.class, next).setup().get();
        View submit = screen.findViewById(R.id.submit_layout);

        tap(submit);
        // With the form empty, the old password is the first thing checked.
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.old_password, "111111");
        type(screen, R.id.new_password, "abcdef");
        type(screen, R.id.again_password, "abcdeg");
        tap(submit);
        // Differing new passwords are caught on the device, before any request.
        assertEquals("您输入的密码不同，请核实更正", ShadowToast.getTextOfLatestToast());

        // Clears earlier toasts so the next toast seen is the server's answer.
        ShadowToast.reset();
        type(screen, R.id.again_password, "abcdef");
        tap(submit);
        waitFor(toastShown());
        assertEquals("当前密码输入不正确", ShadowToast.getTextOfLatestToast());
        // After a rejected old password the button works again and the server still holds the old
        // password.
        assertTrue(submit.isEnabled());
        assertEquals("123456", server.state().accounts.get(10001).password);

        type(screen, R.id.old_password, "123456");
        tap(submit);
        // The success dialog has to be accepted before the page logs the user out.
        accept("修改密码成功！");
        assertEquals("abcdef", server.state().accounts.get(10001).password);
        assertLoggedOutTo(nextStarted(screen));
        assertNull(savedSession());
    }
}
