/*
 * Keeps the signed-in user and the server session cookie for the whole app in one lazily built
 * instance. enableCookie installs a CookieManager as the process-wide CookieHandler. saveCookie
 * then pulls the _ihaveu_session cookie out of it, stores it in SharedPreferences and hands it to
 * the Volley wrapper, and loadSessionFromLocal restores it on later runs. checkLogin asks the
 * server for the session and fills in the user, and clearServerCookie logs out remotely before
 * wiping the local copy.
 */
package com.jalsano.app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.Model;
import com.jalsano.app.models.SessionModel;
import com.jalsano.app.models.User;
import com.jalsano.app.mvpmodels.IhaveuSession;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.Log;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManager {
    private final String TAG = "UserManager";
    private static Context mContext;
    private static UserManager mUserManager;
    /**
     * Replaced by enableCookie. saveCookie reads whichever manager is current, so it only finds
     * cookies recorded after enableCookie installed that manager as the default handler.
     */
    private CookieManager mCookieManager = new CookieManager();
    private User mUser = new User();

    private final String S_SESSION = "file_session_xml";
    private final String SESSION = "_ihaveu_session";


    private UserManager(Context context) {
        mContext = context;

    }

    /**
     * Only the first call builds the instance, so its Context is kept for every later
     * SharedPreferences access and Contexts from later calls are ignored.
     */
    public static synchronized UserManager getInstance(Context context) {
        if (mUserManager == null) {
            synchronized (UserManager.class) {
                if (mUserManager == null) {
                    mUserManager = new UserManager(context);
                }
            }
        }
        return mUserManager;
    }

    public User getUser() {
        return mUser;
    }

    /**
     * The user's own invitation code, shared in the gift-share link.
     */
    public String getCode() {
        return mUser.getCode();
    }

    public void setUser(User user) {
        if (user != null) {
            mUser = user;
        } else {
            Log.d(TAG, "user is null");
        }
    }

    /**
     * An id of -1 means logged out; clearServerCookie sets that value after a successful server
     * logout.
     */
    public boolean isLogin() {
        return mUser.getId() != -1 ;
    }

    /**
     * Chains two requests: it fetches the session and, only if the session names a current user,
     * loads that user's profile. A failure at either step leaves mUser as it was.
     */
    public void checkLogin() {
        final SessionModel sessionModel = new SessionModel();
        sessionModel.getSession(new UtilVolley.JsonResponse() {

            @Override
            public void onSuccess(JSONObject response,JSONArray responseArray) {
                Gson gson = new Gson();
                final IhaveuSession session = gson.fromJson(response.toString(), IhaveuSession.class);
                if (session.getCurrent_user() != null) {
                    sessionModel.loadUserInfo(new IModelResponse<User>() {
                        @Override
                        public void onSuccess(User model, ArrayList<User> collection) {
                            setUser(model);
                            mUser.setName(model.getName());
                            // The id comes from the session's current_user string, not from the
                            // profile; a non-numeric value throws NumberFormatException inside the
                            // callback.
                            mUser.setId(Integer.parseInt(session.getCurrent_user()));
                        }

                        @Override
                        public void onError(String message) {

                        }
                    });
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    public void saveCookie() {
        CookieStore cookieStore = mCookieManager.getCookieStore();
        List<HttpCookie> cookies = cookieStore.getCookies();
        Log.i(TAG, "List<Cookie> cookies...." + cookies.size());

        HttpCookie sessionCookie = null;
        // If several cookies carry the session name, the last one in the store wins.
        for (HttpCookie cookie : cookies) {
            if (cookie.getName().equals(SESSION))
                sessionCookie = cookie;
        }

        if (sessionCookie != null) {
            Log.d(TAG, " save session:" + sessionCookie.getName());
            SharedPreferences sp = mContext.getSharedPreferences(S_SESSION, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            // Stores the cookie's toString form, the same string given to the Volley wrapper below
            // and read back by loadSessionFromLocal; commit writes synchronously.
            editor.putString(SESSION, sessionCookie.toString());
            editor.commit();
            BaseApplication.getVolley().setCookie(sessionCookie.toString());
        } else {
            Log.d(TAG, " _ihaveu_session not found");
        }
    }

    public void enableCookie() {
        mCookieManager = new CookieManager();
        CookieHandler.setDefault(mCookieManager);
    }

    /**
     * With nothing saved, the empty default is still passed to setCookie; any failure is only
     * printed.
     */
    public void loadSessionFromLocal() {
        try {
            SharedPreferences sp = mContext.getSharedPreferences(S_SESSION, Context.MODE_MULTI_PROCESS);
            String sessionFromSP = sp.getString(SESSION, "");
            Log.d(TAG, " Load cookie " + (sessionFromSP.isEmpty() ? "empty" : "present"));
            Model.getVolley().setCookie(sessionFromSP);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearLocalCookie() {
        SharedPreferences sp = mContext.getSharedPreferences(S_SESSION, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        // Clears every key in the session preference file, not just the session entry, before
        // clearing the Volley cookie.
        editor.clear();
        editor.commit();

        Model.getVolley().clearCookie();
    }

    /**
     * Sends a server delete of the session for the current id, with the verb carried as a _method
     * parameter. Only on success is the id reset to -1 and the local cookie cleared before
     * listener.onSuccess. On error, local state is kept and onFail is called. listener must not be
     * null.
     */
    public void clearServerCookie(final onExitServiceListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("_method", "delete");
        SessionModel model = new SessionModel();
        model.delete(mUser.getId(), params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response,JSONArray responseArray) {
                mUser.setId(-1);
                clearLocalCookie();
                listener.onSuccess();
            }

            @Override
            public void onError(VolleyError error) {
                listener.onFail();
            }
        });

    }

    /**
     * Callback for clearServerCookie; onSuccess runs only after the id and local cookie have been
     * cleared.
     */
    public interface onExitServiceListener {
        void onSuccess();
        void onFail();
    }
}
