package com.jalsano.app;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.jalsano.app.activities.BrandDetailsActivity;
import com.jalsano.app.activities.ListPageActivity;
import com.jalsano.app.activities.SpecialListPageActivity;
import com.jalsano.app.data.ScreenSave;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.SessionModel;
import com.jalsano.app.models.User;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stub server runs in this JVM on its fixed port, every test starts
 * from its seed data and a logged-out user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubServer server;

    static {
        // ImageHelper's image hosts reach the stub server as an HTTP proxy; loopback stays direct.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StubServer.PORT));
    }

    @Before
    public void startServer() {
        server = StubServer.start();
        server.reset();
        // UserManager is a process singleton that outlives one test's Application.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(new User());
        // So are the list screens' handles and the filter choice, which only onDestroy clears.
        ListPageActivity.mActivity = null;
        SpecialListPageActivity.mActivity = null;
        BrandDetailsActivity.mActivity = null;
        ScreenSave.getInstance().clear();
        // Util's last tap time outlives one test's clock: take a tap now, then move past its interval.
        Util.isFastDoubleClick(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Logs the seed account in as Login does: session, cookie, then the user's own data. */
    protected static void login() {
        final UserManager users = UserManager.getInstance(RuntimeEnvironment.getApplication());
        final SessionModel session = new SessionModel();
        final boolean[] done = new boolean[1];
        Map<String, String> account = new HashMap<String, String>();
        account.put("account[login]", "13800000000");
        account.put("account[password]", "123456");
        session.login(account, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject object, JSONArray array) {
                users.saveCookie();
                session.loadUserInfo(new IModelResponse<User>() {
                    @Override
                    public void onSuccess(User user, ArrayList<User> list) {
                        users.setUser(user);
                        done[0] = true;
                    }

                    @Override
                    public void onError(String message) {
                    }
                });
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** Runs the main looper until the condition holds; Volley answers from its own threads. */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the seed account in as Login does: sessions.json, the cookie kept, then users/0.json. */
    protected void login() {
        final SessionModel session = new SessionModel();
        final Object[] step = new Object[1];
        Map<String, String> params = new HashMap<>();
        params.put("account[login]", "13800000000");
        params.put("account[password]", "123456");
        params.put("remember_me", "1");
        session.login(params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray array) {
                UserManager.getInstance(RuntimeEnvironment.getApplication()).saveCookie();
                session.loadUserInfo(new IModelResponse<User>() {
                    @Override
                    public void onSuccess(User user, ArrayList<User> users) {
                        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
                        step[0] = user;
                    }

                    @Override
                    public void onError(String msg) {
                        step[0] = msg;
                    }
                });
            }

            @Override
            public void onError(VolleyError error) {
                step[0] = error;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return step[0] != null;
            }
        });
        assertTrue(String.valueOf(step[0]), step[0] instanceof User);
    }
}
