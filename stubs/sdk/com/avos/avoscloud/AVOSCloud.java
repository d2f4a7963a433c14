// Stand-in for the LeanCloud push SDK's AVOSCloud (not served by any registry). No network.
package com.avos.avoscloud;

import android.content.Context;

/**
 * 初始化推送：只记下应用的 Context，安装信息保存在本机。
 */
public class AVOSCloud {

    static Context applicationContext;

    /**
     * appKey and appId are ignored here, while the real SDK uses them to reach its server.
     */
    public static void initialize(Context context, String appKey, String appId) {
        applicationContext = context.getApplicationContext();
        AVInstallation.sCurrent = null;
    }
}
