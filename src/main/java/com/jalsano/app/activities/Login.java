/*
 * Runs the login screen, accepting an email or mobile number and a password. Mobile numbers are
 * first checked for activation: inactive ones go to RegisterVerify, active ones and emails go on
 * to login(). login() chains a login request, a session fetch that stores the user id and cookie,
 * and a user-info load, then registers a push channel, saves the user and finishes with RESULT_OK.
 * When the intent carries a "KEY_BUNDLE", the registration and verification screens are started
 * for a result, and their RESULT_OK also ends this screen. A layout-change listener moves the
 * bottom view while the soft keyboard is open, and onDestroy routes to loginFailPage if no user is
 * logged in.
 */
package com.jalsano.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.avos.avoscloud.AVInstallation;
import com.jalsano.app.R;
import com.jalsano.app.helpers.MessageHelper;
import com.jalsano.app.helpers.RouteHelper;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.AccountModel;
import com.jalsano.app.models.SessionModel;
import com.jalsano.app.models.User;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.DEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 */
public class Login extends Activity implements View.OnClickListener, View.OnKeyListener, View.OnLayoutChangeListener {

    public final static String TAG = "Login";
    public static final String P_LOGIN_FAIL = "loginFail";
    /**
     * targetRouter: when it is valid text, a successful login routes there before finishing.
     */
    public static final String P_NEXT_PAGE_DEEPLINK = "target_router";
    private Context mContext;
    private Activity activity;
    private DEditText email_or_phone;
    private DEditText password;
    private LinearLayout go_register;
    private RelativeLayout login_layout;
    private ImageView close;
    private TextView login_text;
    private ProgressBar loading;
    private String str_email_or_phone;
    private String str_password;
    /**
     * Both flags are reset at the start of each cheacLogin call and after rejected credentials;
     * login() does nothing unless both are true.
     */
    private boolean right_login = false;
    private boolean right_password = false;
    private MessageHelper messageHelper;
    private SessionModel sessionModel;
    private AccountModel accountModel;
    private String installationId;
    private LinearLayout login_input;

    private String targetRouter;

    private String loginFailPage;

    private RelativeLayout containerLayout;
    private int screenHeight = 0;// 屏幕高度
    /**
     * A third of the screen height, the minimum change in layout bottom that counts as the
     * keyboard opening or closing. For example, a 1920 px display gives 640.
     */
    private int keyHeight = 0; // 软件盘弹起后所占高度
    private View bottomView;
    private android.widget.LinearLayout.LayoutParams layoutParams;
    /**
     * Request code for RegisterPassword and RegisterVerify, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_FROM_LOGIN = 1003;
    /**
     * The intent's "KEY_BUNDLE". When it is non-null, the registration screens get a copy of it
     * and are started for a result.
     */
    private Bundle targetbundle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.login);
        activity = this;
        mContext = this;
        targetbundle = getIntent().getBundleExtra("KEY_BUNDLE");
        email_or_phone = (DEditText) findViewById(R.id.email_or_phone);
        password = (DEditText) findViewById(R.id.password);
        login_input = (LinearLayout) findViewById(R.id.login_input);
        go_register = (LinearLayout) findViewById(R.id.go_register);
        login_layout = (RelativeLayout) findViewById(R.id.login_layout);
        login_text = (TextView) findViewById(R.id.login_text);
        loading = (ProgressBar) findViewById(R.id.loading);
        close = (ImageView) findViewById(R.id.login_close);
        close.setOnClickListener(this);
        sessionModel = new SessionModel();
        accountModel = new AccountModel();

        // login_layout acts as the login button; loading() disables it while a request runs.
        login_layout.setOnClickListener(this);
        go_register.setOnClickListener(this);
        // Lets Enter in the password field submit through onKey.
        password.setOnKeyListener(this);

        containerLayout = (RelativeLayout) findViewById(R.id.login_register);

        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 3;
        bottomView = findViewById(R.id.bottom_view);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The bottom margin is 14% of the display height, cast to int: 1920 * 0.14 = 268.8, which
        // becomes 268. onLayoutChange restores this margin when the keyboard closes.
        layoutParams.setMargins(0, 0, 0, (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.14));
        bottomView.setLayoutParams(layoutParams);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.login_close:
                finish();
                break;
            case R.id.login_layout:
                cheacLogin();
                break;
            case R.id.go_register:
                Bundle bundle = new Bundle();
                // Without a target bundle, registration is started plainly. Otherwise a copy is
                // passed and the screen is started for a result, so a completed registration can
                // also close this screen.
                if (targetbundle == null) {
                    Log.d(TAG,"登录："+bundle.getInt("requestData"));
                    ChangeActivity.changeActivity(mContext,null,RegisterPassword.class);
                } else {
                    bundle.putAll(targetbundle);
                    Log.d(TAG,"从单品页跳转："+bundle.getInt("requestData"));
                    ChangeActivity.changeActivityForResult(activity, bundle,RegisterPassword.class, REQUEST_CODE_FROM_LOGIN);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added on each resume, and nothing in this class removes it.
        containerLayout.addOnLayoutChangeListener(this);
    }

    /**
     * Validates the account and then the password. The password toasts only show when the account
     * is valid, so at most one message appears. For example, an empty account with an empty
     * password shows only the empty-account message.
     */
    private void cheacLogin() {
        right_login = false;
        right_password = false;
        str_email_or_phone = email_or_phone.getText().toString().trim();
        str_password = password.getText().trim();
        // 判断邮箱是否合法
        if (!str_email_or_phone.isEmpty() && str_email_or_phone != null) {
            if (MeasureTextUtil.idEmail(str_email_or_phone) || MeasureTextUtil.idMobile(str_email_or_phone)) {
                right_login = true;
            } else {
                Util.toast(this, "账号应为邮箱或手机号");
            }
        } else {
            Util.toast(this, "账号不能为空");
        }
        // 判断密码格式
        if (!str_password.isEmpty() && str_password != null) {
            // Only a minimum of 6 characters is checked here.
            if (str_password.length() < 6) {
                if (right_login)
                    Util.toast(this, "密码长度应该为6-20位");
            } else {
                right_password = true;
            }
        } else {
            if (right_login)
                Util.toast(this, "密码不能为空");
        }

        if (right_login && right_password) {
            // Only a mobile number can fail the email test once right_login is true, so mobile
            // numbers check activation first and emails go straight to login().
            if (!MeasureTextUtil.idEmail(str_email_or_phone)) {
                accountModel.fetchActivated(str_email_or_phone, new UtilVolley.JsonResponse() {
                    @Override
                    public void onSuccess(JSONObject response, JSONArray responseArray) {
                        try {
                            // There are three outcomes for "account": null means the user does not
                            // exist, activated goes to login(), and not activated opens
                            // RegisterVerify with the phone number. A response without "account"
                            // does nothing.
                            if (response.has("account") && response.isNull("account")) {
                                MeasureToast.showToast("用户不存在");
                            }
                            if (response.has("account") && !response.isNull("account")) {
                                if (response.getJSONObject("account").getBoolean("is_phone_activated")) {
                                    login();
                                }
                            }
                            if (response.has("account") && !response.isNull("account")) {
                                if (!response.getJSONObject("account").getBoolean("is_phone_activated")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone", str_email_or_phone);
                                    // Follows the same split as the register link: with a caller
                                    // bundle, verification is started for a result so it can
                                    // finish this screen.
                                    if (getIntent().getBundleExtra("KEY_BUNDLE") == null) {
                                        Log.d(TAG,"登录："+bundle.getInt("requestData"));
                                        ChangeActivity.changeActivity(mContext,bundle,RegisterVerify.class);
                                    } else {
                                        Log.d(TAG,"从单品页跳转："+bundle.getInt("requestData"));
                                        bundle.putAll(getIntent().getBundleExtra("KEY_BUNDLE"));
                                        ChangeActivity.changeActivityForResult(activity, bundle,RegisterVerify.class, REQUEST_CODE_FROM_LOGIN);
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        MeasureToast.showToast("网络错误，请稍候再试");
                        // The spinner has not started yet at this stage, so hideLoading only makes
                        // sure the button is enabled and its text visible.
                        hideLoading();
                    }
                });
            } else {
                login();
            }
        }

    }

    /**
     * Swaps the button text for an animated spinner and disables the button until hideLoading is
     * called.
     */
    private void loading() {
        loading.setVisibility(View.VISIBLE);
        Animation loadingAnim = AnimationUtils.loadAnimation(this, R.anim.button_loading_anim);
        loading.startAnimation(loadingAnim);
        login_text.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_text_anim));
        login_text.setVisibility(View.GONE);
        login_layout.setEnabled(false);
    }

    private void hideLoading() {
        login_layout.setEnabled(true);
        login_text.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    /**
     * Each stage of the chain starts only after the previous one succeeds: login, then session,
     * then user info. Any failure sets RESULT_CANCELED, shows a toast and restores the button.
     */
    public void login() {
        if (right_login && right_password) {
            loading();
            Map<String, String> login_Params = new HashMap<>();
            login_Params.put("account[login]", str_email_or_phone);
            login_Params.put("account[password]", str_password);
            // Sends remember_me as "1" with the credentials.
            login_Params.put("remember_me", "1");

            sessionModel.login(login_Params, new UtilVolley.JsonResponse() {

                @Override
                public void onSuccess(JSONObject response, JSONArray responseArray) {
                    Log.i(TAG, "登陆账号信息：" + response);
                    // A non-null "account" means the credentials were accepted. Otherwise the
                    // flags are cleared, so a repeat login() call does nothing until cheacLogin
                    // validates again.
                    if (response.has("account") && !response.isNull("account")) {
                        // 设置全局cookie
                        try {
                            // The id is read from the login response and captured as final for the
                            // nested session callback.
                            final int id = response.getJSONObject("account").getInt("id");
                            sessionModel.getSession(new UtilVolley.JsonResponse() {

                                @Override
                                public void onSuccess(JSONObject response, JSONArray responseArray) {
                                    Log.i(TAG, "session成功：" + response);

                                    // The id is stored and the cookie saved only after the session
                                    // request succeeds.
                                    UserManager.getInstance(Login.this).getUser().setId(id);
                                    UserManager.getInstance(Login.this).saveCookie();
                                    // 从这个接口放回账号姓名

                                    setUserName(sessionModel, new onLoginServiceListener() {
                                        @Override
                                        public void onSuccess(User model) {
                                            // 注册推送频道
                                            installationId = AVInstallation.getCurrentInstallation().getInstallationId();
                                            // If the package lookup fails, the version name stays
                                            // "" and push registration still goes ahead.
                                            String mVersionName = "";
                                            PackageManager packageManager = mContext.getPackageManager();
                                            try {
                                                PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                                                mVersionName = packageInfo.versionName;
                                            } catch (PackageManager.NameNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                            messageHelper = new MessageHelper(installationId, "2", mVersionName, mContext);
                                            // The push channel is named after the user id set
                                            // above, before setUser replaces the user object.
                                            messageHelper.pushOneChannel("" + UserManager.getInstance(mContext).getUser().getId());

                                            // 登陆成功保存数据
                                            UserManager.getInstance(Login.this).setUser(model);
                                            // The name is copied onto the user object that
                                            // UserManager returns after setUser.
                                            String name = model.getName();
                                            UserManager.getInstance(Login.this).getUser().setName(name);

                                            // 加入targetRouter为空处理，当其为空，不做跳转
                                            if (MeasureTextUtil.isValidText(targetRouter)) {
                                                RouteHelper.changePage(Login.this, targetRouter, true);
                                            }
                                            // RESULT_OK reports success to the activity that
                                            // started this screen, and finish closes it.
                                            setResult(RESULT_OK, null);
                                            finish();
                                        }

                                        @Override
                                        public void onFail() {
                                            // On failure the activity stays open for another try.
                                            setResult(RESULT_CANCELED, null);
                                            MeasureToast.showToast("网络错误，请稍候再试");
                                            hideLoading();
                                        }
                                    });
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    setResult(RESULT_CANCELED, null);
                                    MeasureToast.showToast("网络错误，请稍候再试");
                                    hideLoading();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setResult(RESULT_CANCELED, null);
                            MeasureToast.showToast("网络错误，请稍候再试");
                            hideLoading();
                        }


                    } else {
                        // These lines repeat the steps of hideLoading to restore the button after
                        // rejected credentials.
                        right_login = false;
                        right_password = false;
                        MeasureToast.showToast("账号和密码不匹配");
                        loading.setVisibility(View.GONE);
                        login_text.setVisibility(View.VISIBLE);
                        login_layout.setEnabled(true);
                    }

                }

                @Override
                public void onError(VolleyError error) {
                    MeasureToast.showToast("网络错误，请稍候再试");
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy; if no user is logged in and loginFailPage is valid text, it is
        // opened.
        if (!UserManager.getInstance(this).isLogin()) {
            if (MeasureTextUtil.isValidText(loginFailPage)) {
                RouteHelper.changePage(loginFailPage);
            }
        }
    }

    /**
     * 加载账号信息并回调 listener
     */
    private void setUserName(SessionModel sessionModel, final onLoginServiceListener listener) {
        // Adapts the IModelResponse callback to the listener: the model list is ignored and the
        // error message is dropped.
        sessionModel.loadUserInfo(new IModelResponse<User>() {
            @Override
            public void onSuccess(User model, ArrayList<User> models) {
                listener.onSuccess(model);
            }

            @Override
            public void onError(String msg) {
                listener.onFail();
            }
        });
    }

    // 登录结果回调
    public interface onLoginServiceListener {
        void onSuccess(User model);

        void onFail();

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // Both bottoms must be non-zero, which skips the first layout pass. A drop of more than
        // keyHeight clears the margin, and a rise of more than keyHeight restores the 14% margin.
        // For example, with keyHeight 640, a bottom going from 1800 to 1000 is a drop of 800,
        // which counts as the keyboard opening.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
                    Log.d("RegisterPhone", "监听到软键盘弹起...");
                    layoutParams.setMargins(0, 0, 0, 0);
                    bottomView.setLayoutParams(layoutParams);
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
                    Log.d("RegisterPhone", "监听到软件盘关闭...");
                    layoutParams.setMargins(0, 0, 0, (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.14));
                    bottomView.setLayoutParams(layoutParams);
                }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    cheacLogin();
                }
                break;
            default:
                break;
        }
        // Returns false so the key still reaches the field. ENTER triggers cheacLogin on key up
        // only, once per press.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CODE_FROM_LOGIN is handled; results under any other code change nothing
        // here.
        switch (requestCode) {
            // A registration or verification that ended logged in (RESULT_OK) ends login with
            // RESULT_OK for the caller; backing out of it returns to this screen.
            case REQUEST_CODE_FROM_LOGIN: {
                Log.i("ghq", "....");
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, null);
                    finish();
                }
            }
            break;
        }
    }
}
