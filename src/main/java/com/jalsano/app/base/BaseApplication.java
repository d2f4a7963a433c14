/*
 * Sets up app-wide services once, when the process starts, and exposes the application context,
 * the shared Volley instance and its image loader as statics. onCreate must run before any static
 * getter is used, since each one relies on what it sets.
 */
package com.jalsano.app.base;

import android.app.Application;
import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.avos.avoscloud.AVOSCloud;
import com.jalsano.app.helpers.DatabaseHelper;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.models.Model;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.DensityHelper;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureTextUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * BaseApplication 用来进行应用程序的初始化
 */
public class BaseApplication extends Application {

    private static Context mContext;

    public static IWXAPI wxAPI;
    /**
     * Read from AppConfig when the class loads, before onCreate runs.
     */
    private static String WXAPP_ID = AppConfig.getWXid();
    private UserManager mUserManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        Log.setDebug(false);
        Model.init(this);   // 初始化顶级根节点

        // 初始化类变量
        MeasureTextUtil.initTypeface(mContext);
        // Cookies are enabled before the saved session is loaded, and the helpers are initialised
        // before it, so that the restored session has them ready.
        mUserManager = UserManager.getInstance(this);
        mUserManager.enableCookie();
        ImageHelper.initImageCache(this);
        DensityHelper.init(this);
        DatabaseHelper.init(this);
        mUserManager.loadSessionFromLocal();
        regToWx();
        regToleancloud();
    }


    /**
     * Keeps the registered API object in the public static wxAPI for use elsewhere.
     */
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxAPI = WXAPIFactory.createWXAPI(mContext, WXAPP_ID, true);
        // 将该app注册到微信
        wxAPI.registerApp(WXAPP_ID);
    }

    private void regToleancloud() {
        AVOSCloud.initialize(this, AppConfig.getLeancloudKey(), AppConfig.getLeancloudId());
    }

    /**
     * 获取全局的Volley类
     */
    public static UtilVolley getVolley() {
        // Relies on Model.init having run in onCreate.
        return Model.getVolley();
    }

    /**
     * 得到图片加载器
     */
    public static ImageLoader getVolleyImageLoader() {
        return getVolley().getImageLoader();
    }

    /**
     * Stays null until onCreate has run.
     */
    public static Context getContext() {
        return mContext;
    }
}
