/*
 * Change-password screen: tapping submit first puts the button into a loading state, then check()
 * validates the three fields, and only valid input is posted as the old and new password for the
 * current user. A response with an "error" key is treated as a wrong current password. Any other
 * response shows a success alert, whose confirm clears the server session through UserManager,
 * opens MainActivity and finishes. Failed validation, the error response and the network error
 * dialog each put the button back into its normal state.
 */
package com.jalsano.app.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsano.app.R;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.models.AccountModel;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.UActionBar;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.DEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifiedPassWordActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private DEditText oldPassWold, newPassWold, againPassWold;
    private RelativeLayout submitLayout;
    private TextView submitText;
    private ProgressBar loading;
    private AccountModel accountModel;
    private UActionBar mUActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modified_password);
        initActionBar();
        init();
    }

    @Override
    protected void initActionBar() {
        // The back button finishes the screen; the title comes from the activity's title and the
        // header is drawn white.
        mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
        mUActionBar.setState(2, View.VISIBLE);
        mUActionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mUActionBar.setTitle(getTitle().toString());
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
    }

    private void init() {
        mContext = this;
        oldPassWold = (DEditText) findViewById(R.id.old_password);
        newPassWold = (DEditText) findViewById(R.id.new_password);
        againPassWold = (DEditText) findViewById(R.id.again_password);

        // Removes the default backgrounds of the inner EditTexts.
        oldPassWold.getEditText().setBackground(null);
        newPassWold.getEditText().setBackground(null);
        againPassWold.getEditText().setBackground(null);

        submitLayout = (RelativeLayout) findViewById(R.id.submit_layout);
        submitLayout.setOnClickListener(this);
        loading = (ProgressBar) findViewById(R.id.loading);
        submitText = (TextView) findViewById(R.id.submit_text);
        accountModel = new AccountModel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_layout:
                // loading() disables submitLayout before validating, so further taps are ignored
                // until a restore path re-enables it.
                loading();
                if (check()) {
                    modifiedPassWord();
                } else {
                    submitLayout.setEnabled(true);
                    submitText.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 修改密码
     */
    private void modifiedPassWord() {
        // Form fields sent with the request: the new password under account[password] and the
        // current one under account[old_password]. The confirmation field is not sent.
        Map<String, String> map = new HashMap<String, String>();
        map.put("account[password]", newPassWold.getText());
        map.put("account[old_password]", oldPassWold.getText());

        // Needs a logged-in user, since the id comes from UserManager's current user.
        accountModel.modified(UserManager.getInstance(this).getUser().getId(), map, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Log.d("accountModel", response.toString());
                // Any "error" key counts as a wrong current password, whatever its value; the
                // button is restored so the user can retry.
                if (response.has("error")) {
                    Util.toast(mContext, "当前密码输入不正确");
                    submitLayout.setEnabled(true);
                    submitText.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                } else {
                    // 成功提交后，弹出提示语句，点击确认后退出登录并回到首页
                    Util.alert(ModifiedPassWordActivity.this, "修改密码成功！", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The session is cleared before going home. onFail does nothing, so in
                            // that case this screen stays open.
                            UserManager.getInstance(mContext).clearServerCookie(new UserManager.onExitServiceListener() {
                                @Override
                                public void onSuccess() {

                                    // 退出成功后回到首页
                                    ChangeActivity.changeActivity(mContext, null, MainActivity.class);
                                    finish();
                                }

                                @Override
                                public void onFail() {

                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The button is restored only when the user confirms the alert.
                Util.alert(ModifiedPassWordActivity.this, "信息提交失败,请稍后重试。", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitLayout.setEnabled(true);
                        submitText.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * 检查输入数据
     */
    private boolean check() {
        // Checks run in order, and the first failing one shows its toast and returns false. For
        // example, old "12345" fails the length check, and old and new both "abc123" fail as
        // identical. New "      " (six spaces) passes the length check but fails the trim check.
        // New "abc123" with confirmation "abc124" fails the last check.
        boolean flag = true;
        if (oldPassWold.getText().isEmpty()) {
            flag = false;
            Util.toast(mContext, "请输入原密码");
        } else if (newPassWold.getText().isEmpty()) {
            flag = false;
            Util.toast(mContext, "请输入新密码");
        } else if (againPassWold.getText().isEmpty()) {
            flag = false;
            Util.toast(mContext, "请再次输入新密码");
        } else if (oldPassWold.getText().length() < 6) {
            flag = false;
            Util.toast(mContext, "密码长度请在6~20个字符之间");
        } else if (newPassWold.getText().equals(oldPassWold.getText())) {
            flag = false;
            Util.toast(mContext, "您输入的新密码与旧密码相同，请核实更正");
        } else if (newPassWold.getText().length() < 6) {
            flag = false;
            Util.toast(mContext, "您输入的密码过短，请核实更正");
        } else if (newPassWold.getText().trim().length() == 0) {
            flag = false;
            Util.toast(mContext, "您输入的密码过短，请核实更正");
        } else if (!newPassWold.getText().equals(againPassWold.getText())) {
            flag = false;
            Util.toast(mContext, "您输入的密码不同，请核实更正");
        }
        return flag;
    }

    /**
     * Shows the animated spinner, hides the label and disables the button; the restore paths
     * reverse these three steps.
     */
    private void loading() {
        loading.setVisibility(View.VISIBLE);
        loading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_loading_anim));
        submitText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_text_anim));
        submitText.setVisibility(View.GONE);
        submitLayout.setEnabled(false);
    }
}
