/*
 * Collects a phone number, password, confirmation and optional invite code, and registers a new
 * account through a chain of asynchronous AccountModel calls. A submit tap runs check(), then
 * either asks the server whether a captcha is needed (isNeedShowCaptcha) or, once a captcha is on
 * screen, validates it (checkCaptchaState). Both paths reach ValidateEmail, which calls create()
 * only if the phone has no account yet. The flags right_captcha, right_email_isnew and
 * isHasShowCaptcha carry results between these callbacks. Success opens RegisterVerify, and a
 * RESULT_OK from it is passed back to this screen's caller. A layout listener also shrinks a
 * bottom spacer while the soft keyboard is open.
 */
package com.jalsano.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalsano.app.R;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.AccountModel;
import com.jalsano.app.models.SessionModel;
import com.jalsano.app.models.User;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.DEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPassword extends Activity implements View.OnClickListener, View.OnLayoutChangeListener {
	private Context mContext;
	private DEditText phone; // 手机号码

	private DEditText password; // 密码
	private DEditText repeat_password; // 验证密码

	private RelativeLayout next_layout; // 验证登录按钮
	private TextView next_text;
	private ProgressBar loading; // 按钮上的loaging

	private LinearLayout go_login;//立即登录按钮
	/**
	 * Shared by every request in the registration chain: captcha check, captcha need and image
	 * URL, phone lookup and account creation.
	 */
	AccountModel accountModel;// 用于服务器通信的模型对象

	private String str_phone; // 手机号码
	private String str_password; // 密码
	private String str_repeat_password;// 验证密码

	private ImageView back;
	/**
	 * Used both when starting RegisterVerify for a result and when matching its reply in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_FROM_REGISTER = 1004; // 注册跳转传递requestCode

	private Activity activity;

	private DEditText recommend; // 邀请码
	/**
	 * Sent as coupon[code] whenever the invite field has no valid text, so the request always
	 * carries a code.
	 */
	private final String recommendStr = "APP2016"; // 邀请码默认值

	/*--------------------------  原密码框 布局隐藏改动   ------------------------*/
	private int screenHeight = 0;// 屏幕高度
	private int keyHeight = 0;// 键盘高度
	private RelativeLayout containerLayout;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Its bottom margin is 14% of the display height while the keyboard is closed and 0 while it
	 * is open. For example, a 1920px display gives a margin of 268px.
	 */
	private View bottomView; // 隐藏恢复 弹起高度View

	/*---------------------------- 验证码代码 -------------------*/
	private String str_captcha; // 验证码内容
	private DEditText captcha; // 验证码输入框
	private LinearLayout captcha_layout;// 验证码输入框栏
	private ImageView captcha_image; // 验证码显示
	private Bitmap captchaBitmap; // 用于验证码存储的变量
	/**
	 * Set only after a captcha image URL arrives. From then on each submission must validate the
	 * typed captcha before the phone lookup.
	 */
	private boolean isHasShowCaptcha = false; // 是否已显示验证码

	/*------------------------- 验证码和邮箱是否验证用于判断--------------------*/
	private boolean right_email_isnew = false;
	/**
	 * Both are set by earlier callbacks in the chain and read by create(), which resets them
	 * before sending, so each new submission has to pass the checks again.
	 */
	private boolean right_captcha = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_password);
		mContext = this;
		activity = this;
		phone = (DEditText) findViewById(R.id.register_phone);
		phone.getEditText().setBackground(null);
		password = (DEditText) findViewById(R.id.password);
		password.getEditText().setBackground(null);
		recommend = (DEditText) findViewById(R.id.register_recommend);
		recommend.getEditText().setBackground(null);
		repeat_password = (DEditText) findViewById(R.id.again_password);
		repeat_password.getEditText().setBackground(null);
		next_layout = (RelativeLayout) findViewById(R.id.login_layout);
		next_layout.setOnClickListener(this);

		/*---------------------------- 验证码代码 -------------------*/
		captcha = (DEditText) findViewById(R.id.captcha);
		captcha.getEditText().setBackground(null);
		captcha_layout = (LinearLayout) findViewById(R.id.captcha_layout);
		captcha_image = (ImageView) findViewById(R.id.captcha_image);
		/*---------------------------- 验证码代码 -------------------*/

		go_login = (LinearLayout) findViewById(R.id.go_login);
		go_login.setOnClickListener(this);
		accountModel = new AccountModel();
		next_text = (TextView) findViewById(R.id.next_text);
		loading = (ProgressBar) findViewById(R.id.loading);
		back = (ImageView) findViewById(R.id.toolbar_back);
		back.setOnClickListener(this);

		/*--------------------------  输入框 布局隐藏改动   ------------------------*/
		screenHeight = getWindowManager().getDefaultDisplay().getHeight(); // 获取屏幕高度
		// With a 1920px display this gives 640: the layout bottom must move by more than 640px to
		// count as the keyboard opening or closing.
		keyHeight = screenHeight / 3; // 弹起高度为屏幕高度的1/3
		bottomView = findViewById(R.id.bottom_view);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.14)); // 这里控制底部的高度
		bottomView.setLayoutParams(layoutParams);

		containerLayout = (RelativeLayout) findViewById(R.id.login_register);
		// Every relayout of the container calls onLayoutChange, which compares old and new bottoms
		// to detect the keyboard.
		containerLayout.addOnLayoutChangeListener(this); // 布局监听
		/*--------------------------  输入框 布局隐藏改动   ------------------------*/
	}

	/**
	 * Disables the submit button while a request chain runs, so repeated taps cannot start
	 * overlapping requests. Every path that ends the chain must call hideLoading to re-enable it.
	 */
	private void loading() {
		loading.setVisibility(View.VISIBLE);
		loading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_loading_anim));
		next_text.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_text_anim));
		next_text.setVisibility(View.GONE);
		next_layout.setEnabled(false);
	}

	/**
	 * Reused for two things: the incoming KEY_BUNDLE extra read in onClick, and the outgoing
	 * extras built for RegisterVerify.
	 */
	private Bundle bundle;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_layout:
			if (!Util.isFastDoubleClick()) {
				str_phone = phone.getText().toString().trim();
				str_password = password.getText().toString().trim();
				str_repeat_password = repeat_password.getText().toString().trim();
				// All four fields are read before any request, so the callbacks later in the chain
				// use these snapshots rather than what the user types afterwards.
				str_captcha = captcha.getText().toString().trim();
				loading();

				if (check()) {
					// Once a captcha is visible, the server is not asked again whether one is
					// needed. The typed code goes straight to validation.
					if (isHasShowCaptcha == true) {
						if (str_captcha.isEmpty() || str_captcha == null) {
							Util.toast(mContext, "验证码不能为空");
							hideLoading();
						} else {
							checkCaptchaState(); // 验证验证码
						}
					} else {
						// First submission without a captcha: the server decides whether one must
						// be shown before the phone lookup.
						isNeedShowCaptcha();
					}

				} else {
					hideLoading();
				}
			}
			break;

		case R.id.toolbar_back:
			finish();
			break;

		case R.id.go_login:
			// When another screen opened registration with a "from" entry, Login is opened before
			// this screen closes. In every case this screen finishes.
			bundle = getIntent().getBundleExtra("KEY_BUNDLE");
			if (bundle != null) { // 是否是单品页面跳转过来的
				String from = bundle.getString("from");
				if (MeasureTextUtil.isValidText(from)) {
					ChangeActivity.changeActivity(this, null, Login.class);
					finish();
				}
			}
			finish();

			break;
		}
	}

	// 添加用户
	private void create() {
		if (right_email_isnew && (right_captcha || isHasShowCaptcha == false)) {
			Log.d("create", "right_email_isnew == " + right_email_isnew + "right_captcha==" + right_captcha);
			right_email_isnew = false;
			right_captcha = false;
			Map<String, String> params = new HashMap<>();
			params.put("account[phone]", str_phone);
			params.put("account[password]", str_password);
			params.put("account[password_confirmation]", str_repeat_password);
			params.put("account[client]", "android");
			// A non-empty invite code typed by the user wins. An empty field sends recommendStr
			// instead.
			if (MeasureTextUtil.isValidText(recommend.getText())) {
				params.put("coupon[code]", recommend.getText());
			} else {
				params.put("coupon[code]", recommendStr);
			}
			// The captcha is sent only if one was shown, matching what the server asked for
			// earlier.
			if (isHasShowCaptcha == true) {
				params.put("captcha", str_captcha);
			}

			accountModel.create(params, new UtilVolley.JsonResponse() {
				@Override
				public void onError(VolleyError error) {
					Util.alert(RegisterPassword.this, "信息提交失败,请稍后重试。", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							next_layout.setEnabled(true);
							next_text.setVisibility(View.VISIBLE);
							loading.setVisibility(View.GONE);
						}
					});
				}

				@Override
				public void onSuccess(JSONObject json, JSONArray array) {
					if (json.has("error")) {
						Util.alert(RegisterPassword.this, "信息提交失败,请稍后重试。",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										next_layout.setEnabled(true);
										next_text.setVisibility(View.VISIBLE);
										loading.setVisibility(View.GONE);
									}
								});
					} else {
						try {
							// 确认返回了账号id，否则按解析失败处理
							json.getJSONObject("account").getInt("id");
							bundle = new Bundle();
							bundle.putString("phone", str_phone);
							// Without KEY_BUNDLE the verify screen is started normally. With it,
							// the caller's extras are merged in and the screen is started for a
							// result, so its outcome can flow back through onActivityResult.
							if (getIntent().getBundleExtra("KEY_BUNDLE") == null) {
								Log.d("RegisterPassword", "登录：" + bundle.getInt("requestData"));
								ChangeActivity.changeActivity(mContext, bundle, RegisterVerify.class);
								hideLoading();
							} else {
								bundle.putAll(getIntent().getBundleExtra("KEY_BUNDLE"));
								Log.d("RegisterPassword", "从单品页跳转：" + bundle.getInt("requestData"));
								ChangeActivity.changeActivityForResult(activity, bundle, RegisterVerify.class,
										REQUEST_CODE_FROM_REGISTER);
								hideLoading();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							hideLoading();
						}
					}
				}
			});
		}
	}

	/**
	 * Nothing calls it. It re-sends activation for str_phone and moves to
	 * RegisterVerify only on success; on error nothing happens and the button is not restored.
	 */
	private void changNext() {
		Map<String, String> params = new HashMap<>();
		params.put("account[phone]", str_phone);
		accountModel.resendActivation(params, new UtilVolley.JsonResponse() {
			@Override
			public void onError(VolleyError error) {

			}

			@Override
			public void onSuccess(JSONObject json, JSONArray array) {
				bundle = new Bundle();
				bundle.putString("phone", str_phone);
				ChangeActivity.changeActivity(mContext, bundle, RegisterVerify.class);
				hideLoading();
			}
		});
	}

	/**
	 * Checks run in order and only the first failure is shown. For example, "abc123" against
	 * "abc124" passes the empty checks and toasts that the passwords differ. Phone format is not
	 * checked here.
	 */
	private boolean check() {
		boolean result = false;
		if (str_phone.isEmpty()) {
			Util.toast(mContext, "输入手机号");
		} else if (str_password.isEmpty()) {
			Util.toast(mContext, "输入密码");
		} else if (str_repeat_password.isEmpty()) {
			Util.toast(mContext, "输入确认密码");
		} else if (!str_password.equals(str_repeat_password)) {
			Util.toast(mContext, "两次密码不一致");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Undoes loading(): re-enables the button, shows its label and hides the spinner.
	 */
	private void hideLoading() {
		next_layout.setEnabled(true);
		next_text.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}

	/*********************************************************************************
	 ********************************* 验证码代码 *******************************************
	 ********************************************************************************/

	private void checkCaptchaState() {
		Map<String, String> params = new HashMap<>();
		params.put("captcha", str_captcha);
		accountModel.volleyValidateCaptcha(params, new UtilVolley.JsonResponse() {
			@Override
			public void onError(VolleyError error) {
				hideLoading();
			}

			@Override
			public void onSuccess(JSONObject json, JSONArray array) {
				try {
					if (json.getBoolean("is_valid") == true) {
						right_captcha = true;
						ValidateEmail();
					} else {
						Util.toast(mContext, "请重新输入验证码（验证码输入错误）");
						hideLoading();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * When need_captcha is "true", the captcha row is shown and the image is loaded. Loading then
	 * stops, so the user types the code and taps again, and that tap goes through
	 * checkCaptchaState. Otherwise the chain continues directly to the phone lookup.
	 */
	private void isNeedShowCaptcha() {
		accountModel.isNeedCaptcha(null, new UtilVolley.JsonResponse() {

			@Override
			public void onError(VolleyError error) {
				hideLoading();
			}

			@Override
			public void onSuccess(JSONObject json, JSONArray array) {
				try {
					if (json.getString("need_captcha").equals("true") && isHasShowCaptcha == false) { // 验证码
																										// 是否显示
						captcha_layout.setVisibility(View.VISIBLE); // 第一次显示验证码
						/*------------- 显示验证码图片 --------------------*/
						accountModel.volleyGetCaptchaUrl(new UtilVolley.JsonResponse() {
							@Override
							public void onError(VolleyError error) {
								hideLoading();
							}

							@Override
							public void onSuccess(JSONObject json, JSONArray array) {
								// Set before loading the image. A non-JSON exception from getImage
								// resets it, so the next tap asks the server again.
								isHasShowCaptcha = true;
								try {
									getImage(json.getString("url")); // 显示验证码
									hideLoading();
								} catch (JSONException e) {
									e.printStackTrace();
								}catch(Exception e){
									isHasShowCaptcha = false;
								}

							}
						});
						/*------------- 显示验证码图片 --------------------*/
					} else {
						ValidateEmail();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * The image loads asynchronously after loading has already been hidden. Volley's ImageLoader
	 * can report first with a null bitmap while the download is in flight, so only a non-null
	 * bitmap replaces the image.
	 */
	private void getImage(String urlString) {
		Log.d("getImage", urlString);
		BaseApplication.getVolleyImageLoader().get(urlString, new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				captchaBitmap = null;
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					captchaBitmap = response.getBitmap(); // 获取到图片
					captcha_image.setImageBitmap(captchaBitmap);
				}
			}
		});
	}

	/**
	 * Looks up the phone on the server. A JSON null "account" (org.json's NULL equals null) means
	 * the number is free, so create() may run. Any other value means it is already registered, and
	 * an alert is shown.
	 */
	private void ValidateEmail() {
		Map<String, String> params = new HashMap<>();
		params.put("account[phone]", str_phone);
		accountModel.fetchEmail(params, new UtilVolley.JsonResponse() {
			@Override
			public void onError(VolleyError error) {
				hideLoading();
			}

			@Override
			public void onSuccess(JSONObject json, JSONArray array) {
				try {
					if (json.get("account").equals(null)) {
						right_email_isnew = true;
						// On the captcha path right_captcha is already true here, and with no
						// captcha shown the first test holds, so create() is reached in both
						// flows.
						if (isHasShowCaptcha == false || right_captcha == true) {
							Log.d("ValidateEmail", "isHasShowCaptcha == " + isHasShowCaptcha + "right_captcha=="
									+ right_captcha);
							create();
						}
					} else {
						Util.alert(RegisterPassword.this, "该账号已注册，请点击马上登录", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								next_layout.setEnabled(true);
								next_text.setVisibility(View.VISIBLE);
								hideLoading();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Loads the session's user info and forwards success with the User, or failure, to the given
	 * Login listener.
	 */
	private void setUserName(SessionModel sessionModel, final Login.onLoginServiceListener listener) {
		sessionModel.loadUserInfo(new IModelResponse<User>() {
			@Override
			public void onSuccess(User model, ArrayList<User> items) {
				listener.onSuccess(model);
			}

			@Override
			public void onError(String message) {
				listener.onFail();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// RegisterVerify reports completion with RESULT_OK. This screen then returns RESULT_OK to
		// whatever started it and closes, so the whole registration flow unwinds together.
		if (requestCode == REQUEST_CODE_FROM_REGISTER) {
			Log.i("ghq", "....");
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, null);
				finish();
			}
		}
	}

	/*********************************************************************************
	 ********************************* 输入框 布局隐藏改动 *******************************************
	 ********************************************************************************/

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {

		// Both bottoms must be non-zero so the first layout pass is ignored. For example, a bottom
		// going from 1800 to 1000 shrinks by 800, which exceeds 640, so the keyboard counts as
		// open and the spacer margin drops to 0.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {// 监听到软键盘弹起...
			Log.d("RegisterPhone", "监听到软键盘弹起...");
			layoutParams.setMargins(0, 0, 0, 0);
			bottomView.setLayoutParams(layoutParams);
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {// 监听到软件盘关闭...
			Log.d("RegisterPhone", "监听到软件盘关闭...");
			layoutParams.setMargins(0, 0, 0,
					(int) (getWindowManager().getDefaultDisplay().getHeight() * 0.14));
			bottomView.setLayoutParams(layoutParams);
		}
	}

}
