/*
 * Runs the SMS-code step of phone registration: as soon as it opens, it requests a code for the
 * phone number passed in the KEY_BUNDLE extra, lets the user ask for it again, and submits a
 * six-character code to activate the account. A successful activation saves a cookie, reloads the
 * user through SessionModel and stores it in UserManager. It then opens MainActivity or returns
 * RESULT_OK, depending on whether the bundle holds requestData, and registers the device for push
 * messages. loading and hideLoading wrap each submit and resend. A layout-change listener removes
 * the bottom view's margin while the soft keyboard is up.
 */
package com.jalsano.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.avos.avoscloud.AVInstallation;
import com.jalsano.app.R;
import com.jalsano.app.helpers.MessageHelper;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.AccountModel;
import com.jalsano.app.models.SessionModel;
import com.jalsano.app.models.User;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.CountDownUtil;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.DEditText;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机注册：输入短信验证码
 */
public class RegisterVerify extends Activity implements View.OnClickListener, View.OnLayoutChangeListener {

    private DEditText verify; //验证码输入框
    private RelativeLayout complete_layout;
    private ProgressBar loading;
    private IhaveuTextView complete_text, repeatText, hintText;
    private ImageView back;
    private AccountModel accountModel;
    private CountDownUtil mCountDownView; //计时器
    private Bundle bundle;
    private String phone;

    private View bottomView;
    private RelativeLayout containerLayout;
    private LinearLayout.LayoutParams layoutParams;
    private Context mContext;
    /**
     * Cached once in onCreate from the default display; the keyboard check in onLayoutChange
     * compares against the third of it kept in keyHeight.
     */
    private int screenHeight = 0;//屏幕高度
    private int keyHeight = 0;//软件盘弹起后所占高度阀值
    private LinearLayout go_login;

    private String installationId;
    private MessageHelper messageHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.regisrter_verify);
        bundle = getIntent().getBundleExtra("KEY_BUNDLE");
        phone = bundle.getString("phone");
        verify = (DEditText) findViewById(R.id.register_verify);
        verify.getEditText().setBackground(null);
        complete_layout = (RelativeLayout) findViewById(R.id.complete_layout);
        repeatText = (IhaveuTextView) findViewById(R.id.repeat_text);
        repeatText.setOnClickListener(this);
        complete_layout.setOnClickListener(this);
        complete_text = (IhaveuTextView) findViewById(R.id.complete_text);
        hintText = (IhaveuTextView) findViewById(R.id.hint_text);
        hintText.setText("输入手机号" + phone + "收到的短信验证码");
        hintText.setVisibility(View.VISIBLE);
        loading = (ProgressBar) findViewById(R.id.loading);
        accountModel = new AccountModel();
        back = (ImageView) findViewById(R.id.toolbar_back);
        back.setOnClickListener(this);
        // Counts down 60000 ms in 1000 ms ticks on repeatText, and is started at once because a
        // code is requested below on entry.
        mCountDownView = new CountDownUtil(RegisterVerify.this, 60000, 1000, repeatText);
        mCountDownView.start();

        mContext = this;
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // For example, a 1920-pixel screen gives 640, so the container's bottom edge must move by
        // more than 640 pixels before it counts as the keyboard opening or closing.
        keyHeight = screenHeight / 3;

        bottomView = findViewById(R.id.bottom_view);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom view starts 14% of the screen height above the bottom, for example 1920 *
        // 0.14 = 268.8, truncated to 268 pixels; onLayoutChange reapplies the same formula when
        // the keyboard closes.
        layoutParams.setMargins(0, 0, 0, (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.14));
        bottomView.setLayoutParams(layoutParams);
        containerLayout = (RelativeLayout) findViewById(R.id.login_register);
        // 添加layout大小发生改变监听器
        containerLayout.addOnLayoutChangeListener(this);

        // The first code is requested without calling loading(), so the submit area stays enabled
        // while this request runs.
        sendActivation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.repeat_text:
                // A resend restarts the countdown and locks the submit area; it is unlocked by the
                // success branch of sendActivation or by the failure alert's button.
                mCountDownView.start();
                loading();
                sendActivation();
                break;
            case R.id.complete_layout:
                loading();
                // Only a length of exactly 6 is sent to the server; for example, 5 or 7 characters
                // show a toast and undo the loading state at once, with no request.
                if (verify.getText().length() != 6) {
                    Util.toast(this, "您输入的验证码有误");
                    hideLoading();
                } else {
                    activate();
                }

                break;
        }
    }

    private void loading() {
        loading.setVisibility(View.VISIBLE);
        loading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_loading_anim));
        complete_text.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_text_anim));
        complete_text.setVisibility(View.GONE);
        // Disabling complete_layout blocks a second submit while a request is in flight; every
        // path must end in hideLoading or the button stays dead.
        complete_layout.setEnabled(false);
    }

    private void hideLoading() {

        complete_layout.setEnabled(true);
        complete_text.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    /**
     * 发送验证码
     */
    private void sendActivation() {
        Map<String, String> map = new HashMap<>();
        map.put("account[phone]", phone);
        accountModel.resendActivation(map, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                // A reply with an error key counts as a failure even though the transport
                // succeeded, so it gets the same alert as a network error.
                if (response.has("error")) {
                    alertSendFailed();
                } else {
                    hintText.setVisibility(View.VISIBLE);
                    hideLoading();
                }
            }

            @Override
            public void onError(VolleyError error) {
                alertSendFailed();
            }
        });
    }

    private void alertSendFailed() {
        Util.alert(RegisterVerify.this, "验证码发送失败，点击重新发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideLoading();
                // Stops the running countdown and runs its finish step straight away instead of
                // waiting out the remaining time after a failed send.
                mCountDownView.cancel();
                mCountDownView.onFinish();
            }
        });
    }

    private void activate() {
        Map<String, String> map = new HashMap<>();
        map.put("account[phone]", phone);
        map.put("account[activation_code]", verify.getText());
        // The activation call is keyed by the id of the user already held in UserManager, so a
        // user must be stored there before this screen submits.
        accountModel.activate(UserManager.getInstance(this).getUser().getId(), map, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                if (response.has("error")) {
                    Util.alert(RegisterVerify.this, "验证码错误", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideLoading();
                        }
                    });
                } else {
                    // The cookie is saved before loadUserInfo runs, ahead of the user-info request
                    // that follows.
                    UserManager.getInstance(RegisterVerify.this).saveCookie();//创建cookie
                    setUserName(new SessionModel(), new Login.onLoginServiceListener() {
                        @Override
                        public void onSuccess(User model) {
                            UserManager.getInstance(RegisterVerify.this).setUser(model);//保存user对象

                            // Reads the intent extra afresh and tests only whether the key exists;
                            // the log below uses getInt, which gives 0 when the key is missing.
                            if (getIntent().getBundleExtra("KEY_BUNDLE").get("requestData") == null) {
                                //正常进入时
                                Log.d("RegisterVerify", "正常进入：" + bundle.getInt("requestData"));
                                Intent intent = new Intent(mContext, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                //从单品页跳转时
                                Log.d("RegisterVerify", "从单品页跳转：" + bundle.getInt("requestData"));
                                // No data intent is returned; the caller learns only that
                                // registration succeeded.
                                setResult(Activity.RESULT_OK, null);
                                finish();
                            }
                            //获取installationId
                            installationId = AVInstallation.getCurrentInstallation()
                                    .getInstallationId();
                            String mVersionName = "";
                            // 获取packagemanager的实例
                            PackageManager packageManager = mContext.getPackageManager();
                            // 获取当前应用的版本名
                            PackageInfo packInfo = null;
                            // If the package lookup fails, mVersionName stays empty and is still
                            // passed to MessageHelper.
                            try {
                                packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                                mVersionName = packInfo.versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            //保存用户信息到leancloud
                            messageHelper = new MessageHelper(installationId, "2", mVersionName, mContext);
                            //根据当前用户订阅channel
                            messageHelper.pushOneChannel(UserManager
                                    .getInstance(mContext).getUser().getId() + "");

                            hideLoading();

                        }

                        @Override
                        public void onFail() {
                            // A failure here comes after activation has already succeeded and the
                            // cookie was saved; only the user reload failed.
                            Util.alert(RegisterVerify.this, "验证失败请稍后再试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    hideLoading();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.alert(RegisterVerify.this, "验证失败请稍后再试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideLoading();
                    }
                });
            }
        });
    }


    /**
     * Adapts the model's two-method IModelResponse to Login's listener, passing on the single User
     * and ignoring the list on success and dropping the message on error.
     */
    private void setUserName(SessionModel sessionModel, final Login.onLoginServiceListener listener) {
        sessionModel.loadUserInfo(new IModelResponse<User>() {
            @Override
            public void onSuccess(User model, ArrayList<User> list) {
                listener.onSuccess(model);
            }

            @Override
            public void onError(String msg) {
                listener.onFail();
            }
        });
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值
        //底部上移超过屏幕高度1/3时,为软键盘弹起
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
            // Reached only when neither bottom value is 0, which skips layouts with no earlier
            // size, and when the bottom edge rose by more than keyHeight.
            Log.d("RegisterPhone", "监听到软键盘弹起...");
            // The shared layoutParams object is changed in place and then set again so the view
            // picks up the new margin.
            layoutParams.setMargins(0, 0, 0, 0);
            bottomView.setLayoutParams(layoutParams);
        }
        //底部下移超过屏幕高度1/3时,为软键盘关闭
        else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
            // The mirror case: the bottom edge dropped by more than keyHeight, so the 14% margin
            // from onCreate is restored.
            Log.d("RegisterPhone", "监听到软件盘关闭...");
            layoutParams.setMargins(0, 0, 0, (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.14));
            bottomView.setLayoutParams(layoutParams);
        }
    }

}
