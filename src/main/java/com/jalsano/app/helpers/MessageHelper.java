/*
 * Registers this device with a message host and subscribes it to push channels named after a
 * per-app token fetched from that host, using the AVOS/LeanCloud push SDK. The public entry
 * methods each start a new background thread, so they return at once and report outcomes only
 * through log lines, with nothing passed back to the caller. Registration chains steps in order:
 * the device POST, then on HTTP 200 the token GET, then subscription to the app-wide channels. The
 * per-user methods fetch the token again themselves and then re-post the device with or without a
 * user id. The last token fetched is kept in the shared appToken field.
 */
package com.jalsano.app.helpers;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.jalsano.app.activities.InitActivity;
import com.jalsano.app.activities.MainActivity;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MessageHelper {

    /**
     * Android context passed to PushService when subscribing or unsubscribing channels.
     */
    private Context mContext;
    private static final String TAG = "MessageHelper";
    /**
     * Sent as the "token" form field in every device POST and written into the installation JSON
     * in cleanChannel, so it identifies this device to both the message host and LeanCloud.
     */
    private String installationId;
    private String App;
    private String version;
    private String userId = "01";
    /**
     * Endpoint for both creatDevice and putUser; each POSTs the same four form fields, app,
     * version, token and user_id, to it.
     */
    private String devicesurl = AppConfig.getMessageHost() + "/devices.json";
    /**
     * Prefix to which the app name is appended to build the token lookup URL, e.g. an app named
     * "shop" gives this prefix followed by "shop".
     */
    private String appurl = AppConfig.getMessageHost() + "/apps/";
    /**
     * Overwritten by each successful token lookup on a background thread; later lookups replace
     * earlier values, and it is used to build channel names.
     */
    private String appToken;

    /**
     * Only stores the arguments; no network work happens until one of the public methods is
     * called.
     */
    public MessageHelper(String mInstallationId, String App, String version, Context context) {
        installationId = mInstallationId;
        this.App = App;
        this.version = version;
        mContext = context;
    }

    /**
     * 通知中心 新建设备
     */
    public void creatDevice(final String userId){
        // The request runs on its own thread because HttpClient calls block; errors are caught
        // inside run and only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPostDevice = new HttpPost(devicesurl);
                    List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                    // The form is URL-encoded as UTF-8 below, so non-ASCII app names or user ids
                    // are percent-encoded rather than sent raw.
                    NameValuePair App_id = new BasicNameValuePair("app",App);
                    NameValuePair version_min = new BasicNameValuePair("version",version);
                    NameValuePair token = new BasicNameValuePair("token",installationId);
                    NameValuePair user_id = new BasicNameValuePair("user_id",userId);
                    httpPostDevice.setHeader("User-Agent", "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 6 Build/LYZ28E) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/44.0.2403.20 Mobile Safari/537.36");

                    nameValuePairList.add(App_id);
                    nameValuePairList.add(version_min);
                    nameValuePairList.add(token);
                    nameValuePairList.add(user_id);
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");
                    httpPostDevice.setEntity(urlEncodedFormEntity);
                    HttpResponse httpResponsePostDevice = httpClient.execute(httpPostDevice);
                    // Only status 200 counts as success; any other code, including other 2xx
                    // codes, ends the chain with a log line and no token lookup.
                    if (httpResponsePostDevice.getStatusLine().getStatusCode() == 200) {
                        InputStream inStreamDevice = httpResponsePostDevice.getEntity().getContent();
                        String infoDevice = readString(inStreamDevice);
                        Log.d(TAG, infoDevice);
                        // Starts another thread for the token lookup, so channel subscription
                        // happens only after the device POST has succeeded.
                        getAppToken(App,version);
                    } else {
                        Log.d(TAG, "注册设备POST提交失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("MainActivity", e.toString());
                }

            }
        }).start();

    }

    /**
     * 获取App TOken
     */
    private void getAppToken(String App, String version){

        // Shares the URL shape with pushOneChannel and unOneChannel, which repeat this same lookup
        // instead of reusing the stored appToken.
        final String urlstr = appurl + App;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(urlstr);
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    if( httpResponse.getStatusLine().getStatusCode() == 200){

                        InputStream inStream = httpResponse.getEntity().getContent();
                        String appInfo = readString(inStream);
                        Log.d(TAG,appInfo);
                        // The response must be a JSON object with a "token" key; a missing key or
                        // a body that is not JSON throws a JSONException, which the catch below
                        // logs, and nothing is subscribed.
                        JSONObject jsObj = new JSONObject(appInfo);
                        String appTokenstr = jsObj.getString("token");
                        if (null != appTokenstr){
                            Log.d(TAG,appTokenstr);
                            appToken = appTokenstr;
                            // Runs on this worker thread, not the UI thread.
                            pushAllChannel(appToken,version);
                        }
                    }else{
                        Log.d(TAG, "getAppTokenPOST提交失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, e.toString());
                }

            }
        }).start();
    }

    /**
     * 推送 用户端app 所有人频道
     */
    public void pushAllChannel(String appToken,String version){
        /**
         * 本App+版本
         */
        PushService.subscribe(mContext, appToken, InitActivity.class);
        // Two channels are joined: the bare token and the token plus version; for token "abc" and
        // version "2" these are "abc" and "abc_2", and both open InitActivity when a notification
        // is tapped.
        PushService.subscribe(mContext, appToken+"_"+version, InitActivity.class);


        // Subscriptions are recorded on the current installation, and this save sends them to
        // LeanCloud; the callback reports only success or failure to the log.
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    Log.d(TAG, "版本所有人频道提交成功");
                } else {
                    Log.d(TAG, "版本所有人频道提交失败" + e.toString());
                }
            }
        });
    }

    /**
     * 推送 用户端app 单人频道
     */
    public void pushOneChannel(final String userId){
        // Fetches the token again rather than relying on appToken, so this works even if
        // creatDevice was never called on this instance.
        final String urlstr = appurl + App;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(urlstr);
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    if( httpResponse.getStatusLine().getStatusCode() == 200){

                        InputStream inStream = httpResponse.getEntity().getContent();
                        String appInfo = readString(inStream);
                        Log.d(TAG,appInfo);
                        JSONObject jsObj = new JSONObject(appInfo);
                        String appTokenstr = jsObj.getString("token");
                        if (null != appTokenstr){
                            Log.d(TAG,appTokenstr);
                            appToken = appTokenstr;
                            Log.d(TAG,"个人频道提测试"+appToken+"_"+userId);
                            // The personal channel is the token, an underscore and the user id,
                            // e.g. "abc_7" for token "abc" and user "7"; its notifications open
                            // MainActivity rather than InitActivity.
                            PushService.subscribe(mContext, appToken+"_"+userId, MainActivity.class);
                            // Re-posts the device with this user id on yet another thread; on
                            // success putUser also triggers getAppToken, which resubscribes the
                            // app-wide channels.
                            putUser(userId);
                            // Saved after the subscribe call above so the new channel is included
                            // in what is sent.
                            AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        Log.d(TAG, "个人频道提交成功"+appToken+"_"+userId);
                                    } else {
                                        Log.d(TAG, "个人频道提交失败" + e.toString());
                                    }
                                }
                            });
                        }
                    }else{
                        Log.d(TAG, "getAppTokenPOST提交失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, e.toString());
                }

            }
        }).start();
    }

    /**
     * 退消息推送 用户端app 单人频道
     */
    public void unOneChannel(final String userId){
        // Mirrors pushOneChannel: the same token lookup, but it leaves the personal channel
        // instead of joining it.
        final String urlstr = appurl + App;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(urlstr);
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    if( httpResponse.getStatusLine().getStatusCode() == 200){

                        InputStream inStream = httpResponse.getEntity().getContent();
                        String appInfo = readString(inStream);
                        Log.d(TAG,appInfo);
                        JSONObject jsObj = new JSONObject(appInfo);
                        String appTokenstr = jsObj.getString("token");
                        if (null != appTokenstr){
                            Log.d(TAG,appTokenstr);
                            appToken = appTokenstr;
                            Log.d(TAG,"个人频道提测试"+appToken+"_"+userId);
                            // The channel name must be built the same way as in pushOneChannel,
                            // with the same token and user id, or a different channel is removed
                            // and the old one stays subscribed.
                            PushService.unsubscribe(mContext, appToken+"_"+userId);
                            // Passing an empty string re-posts the device with an empty user_id
                            // field, so the host no longer links this device to the user.
                            putUser("");
                            AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        Log.d(TAG, "个人频道注销成功"+appToken+"_"+userId);
                                    } else {
                                        Log.d(TAG, "个人频道注销失败" + e.toString());
                                    }
                                }
                            });
                        }
                    }else{
                        Log.d(TAG, "getAppTokenPOST提交失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, e.toString());
                }

            }
        }).start();
    }

    /**
     * userId 关联
     */
    public void putUser(final String userId){
        // Builds the same form as creatDevice; only the user_id value differs between the two
        // callers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPostDevice = new HttpPost(devicesurl);
                    List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                    NameValuePair App_id = new BasicNameValuePair("app",App);
                    NameValuePair version_min = new BasicNameValuePair("version",version);
                    NameValuePair token = new BasicNameValuePair("token",installationId);
                    NameValuePair user_id = new BasicNameValuePair("user_id",userId);
                    httpPostDevice.setHeader("User-Agent", "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 6 Build/LYZ28E) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/44.0.2403.20 Mobile Safari/537.36");

                    nameValuePairList.add(App_id);
                    nameValuePairList.add(version_min);
                    nameValuePairList.add(token);
                    nameValuePairList.add(user_id);
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");
                    httpPostDevice.setEntity(urlEncodedFormEntity);
                    HttpResponse httpResponsePostDevice = httpClient.execute(httpPostDevice);
                    if (httpResponsePostDevice.getStatusLine().getStatusCode() == 200) {
                        InputStream inStreamDevice = httpResponsePostDevice.getEntity().getContent();
                        String infoDevice = readString(inStreamDevice);
                        Log.d(TAG, infoDevice);
                        // Each successful association leads to a fresh token lookup and a repeat
                        // of the app-wide subscription, so calling this more than once repeats
                        // that work.
                        getAppToken(App,version);
                    } else {
                        Log.d(TAG, "putUserPOST提交失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("MainActivity", e.toString());
                }

            }
        }).start();

    }

    /**
     * 清空本设备的频道
     */
    public void cleanChannel(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    // Talks to the LeanCloud installations REST endpoint directly rather than
                    // through the SDK, authenticating with the app id and key headers set below.
                    String leancloudurlstr = "https://leancloud.cn/1.1/installations";
                    HttpPost httpPost = new HttpPost(leancloudurlstr);
                    httpPost.setHeader("X-LC-Id", "YOUR_LEANCLOUD_APP_ID");
                    httpPost.setHeader("X-LC-Key", "YOUR_LEANCLOUD_APP_KEY");
                    httpPost.setHeader("Content-Type", "application/json");
                    // The body's channels array holds one empty string in place of the device's
                    // current channel names, and installationId selects which installation record
                    // the POST applies to.
                    String json = "{\n" +
                            "        \"deviceType\": \"android\",\n" +
                            "        \"installationId\": \""+installationId+"\",\n" +
                            "        \"channels\": [\n" +
                            "          \"\"\n" +
                            "        ]\n" +
                            "      }";
                    StringEntity stringEntity = new StringEntity(json, "UTF-8");
                    httpPost.setEntity(stringEntity);
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    // Unlike the message-host calls, this one counts only status 201 as success;
                    // any other code is logged as failure.
                    if (httpResponse.getStatusLine().getStatusCode() == 201) {
                        InputStream inStream = httpResponse.getEntity().getContent();
                        String info = readString(inStream);
                        Log.d(TAG, info);
                    } else {
                        Log.d(TAG, "cleanChannelPOST提交失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("MainActivity", e.toString());
                }
            }
        }).start();
    }

    /**
     * Reads the whole stream into memory before decoding, so a multi-byte UTF-8 character split
     * across two 1024-byte reads is still decoded correctly. The stream is not closed here.
     */
    protected String readString(InputStream is) throws Exception{
        byte[] data = new byte[1024];
        int len = 0;
        ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
        // read returns -1 only at end of stream; each chunk copies just the len bytes actually
        // read, e.g. a 1500-byte body is copied as 1024 bytes and then 476.
        while((len=is.read(data))!=-1){
            byteArrayOutput.write(data,0,len);
        }
        // Decodes as UTF-8 whatever charset the response declares; an empty body yields an empty
        // string, which then fails the JSON parse in the token lookups.
        return new String(byteArrayOutput.toByteArray(),"UTF-8");
    }
}
