/*
 * Tests the splash path from InitActivity to MainActivity. launchUntilMain builds InitActivity and
 * advances the main looper in 100 ms steps until the splash has started another activity, then
 * returns that intent. One test builds MainActivity from the intent and checks the home tab,
 * FragmentHome and the logged-out user. Another restores a saved session after simulating a new
 * process, and a third opens MainActivity with the stub server stopped.
 */
package com.jalsano.app;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;

import com.jalsano.app.activities.InitActivity;
import com.jalsano.app.activities.MainActivity;
import com.jalsano.app.fragments.FragmentHome;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the splash restores the session, then opens MainActivity on the home tab after its wait. */
public class StartTest extends AppTestCase {

    private Intent launchUntilMain() {
        final InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // MainActivity starts once the user's data has come, and no sooner than 3 s after the start
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances simulated time by 100 ms, which is what lets the splash's
                // delayed start fire; without it the wait would never end.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // peek leaves the intent in Robolectric's queue, so the getNextStartedActivity
                // call below still returns it.
                return shadowOf(init).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(init).getNextStartedActivity();
    }

    @Test
    public void withoutSessionOpensMainOnHomeTab() {
        Intent next = launchUntilMain();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(R.id.tabHome, ((RadioGroup) main.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
        // An id of -1 is what the user manager reports when no session was restored.
        assertEquals(-1, UserManager.getInstance(main).getUser().getId());
    }

    @Test
    public void savedLiveSessionIsRestored() {
        login();
        // a new process: fresh user and cookie jar, the session only in the device's preferences
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(new User());
        RuntimeEnvironment.getApplication().onCreate();

        launchUntilMain();
        User user = UserManager.getInstance(RuntimeEnvironment.getApplication()).getUser();
        // 10001 and this phone number belong to the seed account that login() signs into.
        assertEquals(10001, user.getId());
        assertEquals("13800000000", user.getAccount().getPhone());
    }

    @Test
    public void withoutNetworkStillOpensMain() {
        StubServer.stop();
        assertEquals(MainActivity.class.getName(), launchUntilMain().getComponent().getClassName());
    }
}
