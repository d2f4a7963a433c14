// Stand-in for the LeanCloud push SDK's AVInstallation (not served by any registry). No network:
// the installation id and the subscribed channels are kept in SharedPreferences.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 本机的推送安装信息。id 只含十六进制字符，第一次取用时生成，以后不变。
 */
public class AVInstallation {

    private static final String PREFS = "avoscloud_installation";
    private static final String KEY_ID = "installationId";
    private static final String KEY_CHANNELS = "channels";

    static AVInstallation sCurrent;

    private final SharedPreferences mPrefs;
    private final String mInstallationId;
    private final Set<String> mChannels;

    private AVInstallation(SharedPreferences prefs) {
        mPrefs = prefs;
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).commit();
        }
        mInstallationId = id;
        mChannels = new HashSet<String>(prefs.getStringSet(KEY_CHANNELS, new HashSet<String>()));
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (sCurrent == null) {
            sCurrent = new AVInstallation(AVOSCloud.applicationContext
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE));
        }
        return sCurrent;
    }

    public String getInstallationId() {
        return mInstallationId;
    }

    synchronized void addChannel(String channel) {
        mChannels.add(channel);
    }

    synchronized void removeChannel(String channel) {
        mChannels.remove(channel);
    }

    /**
     * 在后台保存频道列表，结果在主线程交给 callback。
     */
    public void saveInBackground(final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved;
                synchronized (AVInstallation.this) {
                    saved = mPrefs.edit().putStringSet(KEY_CHANNELS, new HashSet<String>(mChannels)).commit();
                }
                // An error reaches the callback only when the preferences commit returns false;
                // the SDK's save goes to the LeanCloud server and can also fail on network or
                // server errors.
                final AVException e = saved ? null : new AVException("安装信息保存失败");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(e);
                    }
                });
            }
        }).start();
    }
}
