package com.jalsano.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.avos.avoscloud.AVInstallation;
import com.jalsano.app.activities.BrandDetailsActivity;
import com.jalsano.app.activities.ListPageActivity;
import com.jalsano.app.activities.SpecialListPageActivity;
import com.jalsano.app.data.ScreenSave;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.Model;
import com.jalsano.app.models.SessionModel;
import com.jalsano.app.models.User;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.DEditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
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
        // Brings back the seed data, whatever earlier tests changed.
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

    /**
     * A new process per test: no answer of this test may land in the next one, and the next
     * test's Application makes a new UserManager, which keeps that Application as its Context
     * (where the session cookie is saved).
     */
    @After
    public void dropUserManager() throws Exception {
        // Waits for outstanding requests first, so no answer reaches the next test or the
        // UserManager about to be dropped.
        settled();
        // The field name must match UserManager's private singleton field.
        Field f = UserManager.class.getDeclaredField("mUserManager");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A trade of the seed user, sent by express to its address, made daysAgo days ago of units and moved on to status. */
    protected void addTrade(int id, String status, int daysAgo, String units) {
        // User 10001 is the seed user. units is inserted as-is into a JSON array, so it must be
        // comma-separated JSON objects.
        server.state().addTrade("{\"id\": " + id + ", \"user_id\": 10001, \"status\": \"" + status + "\","
                + " \"payment_service\": \"express\", \"created_at\": \"now-" + daysAgo + "d\","
                + " \"contact\": {\"name\": \"张三\", \"mobile\": \"13900000000\", \"postcode\": \"100010\","
                + " \"province\": \"北京市\", \"city\": \"北京市\", \"town\": \"东城区\", \"address\": \"中山路1号\", \"country\": \"中国\"},"
                + " \"units\": [" + units + "]}");
    }

    /** Logs the seed account in as Login does: session, cookie, then the user's own data. */
    protected static void login() {
        final UserManager users = UserManager.getInstance(RuntimeEnvironment.getApplication());
        final SessionModel session = new SessionModel();
        // A one-element array, so the anonymous callbacks can set it.
        final boolean[] done = new boolean[1];
        Map<String, String> account = new HashMap<String, String>();
        account.put("account[login]", "13800000000");
        account.put("account[password]", "123456");
        // An error in either step leaves done false, so a failed login ends in waitFor's timeout.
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

    /**
     * Runs the main looper until the condition holds; Volley answers from its own threads. The
     * looper runs before each check, so what an answer posts has run when the condition holds.
     */
    public static void waitFor(Callable<Boolean> condition) {
        // Uses the wall clock, not the looper's clock, because the answers come from real threads.
        long deadline = System.currentTimeMillis() + 30000;
        try {
            // Runs once before the first check, so an answer already posted counts.
            shadowOf(Looper.getMainLooper()).idle();
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                // Gives Volley's threads time to deliver.
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (RuntimeException | Error e) {
            // Assertion failures and runtime errors from the condition pass through unchanged.
            throw e;
        } catch (Exception e) {
            // Checked exceptions, such as the reflection in settled(), fail the test as an
            // AssertionError.
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen's loading view is gone, and runs what its answer posted. */
    public static void loaded(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen's layout must have a view with id loading_request.
                return activity.findViewById(R.id.loading_request).getVisibility() == View.GONE;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every request sent through the models' queue is answered, with those its answers sent. */
    public static void settled() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Reads Volley's private set of in-flight requests, so these field names must
                // match the Volley in use.
                Field queue = UtilVolley.class.getDeclaredField("mRequestQueue");
                queue.setAccessible(true);
                Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
                current.setAccessible(true);
                Set<?> requests = (Set<?>) current.get(queue.get(Model.getVolley()));
                // Locks the set the same way RequestQueue does when it adds or finishes a request.
                synchronized (requests) {
                    return requests.isEmpty();
                }
            }
        });
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Types into one of the app's DEditText fields. */
    public static void type(Activity activity, int id, String text) {
        ((DEditText) activity.findViewById(id)).getEditText().setText(text);
    }

    /** A tap a second after the last one, so Util.isFastDoubleClick lets it through. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick runs the listener even on a disabled view, so the check is made here.
        assertTrue("tap on a disabled view", view.isEnabled());
        view.performClick();
    }

    /** Waits until the activity starts another one, and returns its intent. */
    public static Intent nextStarted(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeks inside the loop so the intent stays queued; the get below takes it off.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** This device's row on the message host (devices.json by push installation id), or an empty map. */
    protected Map<String, Object> pushDevice() {
        String token = AVInstallation.getCurrentInstallation().getInstallationId();
        synchronized (server.state()) {
            List<Map<String, Object>> rows = server.state().devices.where("token", token);
            // The row is copied under the state's lock, so later changes on the server do not show
            // in the map returned.
            return rows.isEmpty() ? new HashMap<String, Object>() : new HashMap<String, Object>(rows.get(0));
        }
    }

    /** The push channels the LeanCloud stand-in has saved for this device. */
    protected static Set<String> pushChannels() {
        // Returns an empty set when no channels were saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("avoscloud_installation", Context.MODE_PRIVATE)
                .getStringSet("channels", new HashSet<String>());
    }

    public static Callable<Boolean> toastShown() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        };
    }

    /** Waits until the latest toast says this. */
    public static void toasted(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A model loader's answer, "ok" and the list's size or "error" and its message; get() waits for it. */
    public static class Answer<T> implements IModelResponse<T> {
        /**
         * Null until an answer arrives; a second answer overwrites the first.
         */
        private String mText;

        @Override
        public void onSuccess(T data, ArrayList<T> list) {
            // A null list counts as 0, so an answer with a single object reads "ok 0".
            mText = "ok " + (list == null ? 0 : list.size());
        }

        @Override
        public void onError(String message) {
            mText = "error " + message;
        }

        public String get() {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mText != null;
                }
            });
            return mText;
        }
    }

    /** Points a model's request URL field elsewhere, at a reply of another shape. */
    protected static void pointAt(Object model, String field, String url) throws Exception {
        // getDeclaredField sees only the model's own class, not fields it inherits.
        Field f = model.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(model, url);
    }

    public static Callable<Boolean> dialogShown() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        };
    }

    /** Waits for an alert, checks its message and agrees to it. */
    public static void accept(String message) {
        waitFor(dialogShown());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message must match exactly.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog hands the click on through its handler
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's session named by the cookie saved on the device, or null. */
    protected State.Session savedSession() {
        String cookie = RuntimeEnvironment.getApplication().getSharedPreferences("file_session_xml", Context.MODE_PRIVATE)
                .getString("_ihaveu_session", "");
        // Keeps what follows the first '=' and drops quotes, so a cookie "_ihaveu_session=\"abc\""
        // gives abc. Without '=', the whole string is kept.
        return server.state().sessions.get(cookie.substring(cookie.indexOf('=') + 1).replace("\"", ""));
    }
}
