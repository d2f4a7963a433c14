// Stand-in for the LeanCloud push SDK's PushService (not served by any registry). No server:
// channels go to the current installation, the activity classes are kept here.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送频道的订阅。点击通知时打开的 Activity 按频道记下。
 */
public class PushService {

    /**
     * Nothing ever reads these activity classes, since this stub never shows a notification,
     * unlike the real PushService.
     */
    private static final Map<String, Class<? extends Activity>> sChannelCallbacks =
            new HashMap<String, Class<? extends Activity>>();
    private static Class<? extends Activity> sDefaultCallback;

    public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        AVInstallation.getCurrentInstallation().addChannel(channel);
        sChannelCallbacks.put(channel, cls);
    }

    public static synchronized void unsubscribe(Context context, String channel) {
        AVInstallation.getCurrentInstallation().removeChannel(channel);
        sChannelCallbacks.remove(channel);
    }

    public static synchronized void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        sDefaultCallback = cls;
    }
}
