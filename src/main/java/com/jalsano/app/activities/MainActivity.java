/*
 * Hosts the app's bottom tab bar: a RadioGroup whose checked button decides which fragment fills
 * the container, and each switch builds a new fragment instance. The cart and mine tabs need a
 * logged-in user. Otherwise Login is started for a result, and onActivityResult either shows the
 * tab or falls back to home. onCreate picks the first tab from the launching intent, starts a
 * version check whose exit callback closes the activity, and registers the device for push.
 * onResume refreshes the cart count badge whenever the user is logged in.
 */
package com.jalsano.app.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.jalsano.app.R;
import com.jalsano.app.data.RetailCartsWrapper;
import com.jalsano.app.datarequest.CartRequest;
import com.jalsano.app.fragments.FragmentCart;
import com.jalsano.app.fragments.FragmentCategory;
import com.jalsano.app.fragments.FragmentHome;
import com.jalsano.app.fragments.FragmentMine;
import com.jalsano.app.helpers.CartManager;
import com.jalsano.app.helpers.CartRemind;
import com.jalsano.app.helpers.MessageHelper;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.helpers.VersionManager;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * 跳转Activity传值Bundle的Key
	 */
	public static final String TARGET_PAGE = "target_page";
	public static final String TARGET_TAB_ID = "target_tab_id";

	private RadioGroup mRadioGroup;
	private FragmentHome mFragmentHome;
	private FragmentCategory mFragmentCategory;
	private FragmentCart mFragmentCart;
	private FragmentMine mFragmentMine;
	private MainActivity mContext;
	private VersionManager mVersionManager;

	/**
	 * Tab requested by the launching intent, where -1 means none. Only R.id.tabCart changes the
	 * start tab; any other value opens home.
	 */
	private int mTabId = -1;

	/**
	 * 在购物车或者我的栏目，没有登陆成功得时候返回首页。
	 */
	public static final int REQUEST_FROM_MAINACTIVITY_CART = 103;

	/**
	 * 在我的栏目里，没有登陆成功得时候返回首页。
	 */
	public static final int REQUEST_FROM_MAINACTIVITY_MINE = 104;

	/**
	 * 在购物车栏目选择商品并提交，没有登陆成功得时候返回首页。
	 */
	public static final int REQUEST_FROM_MAINACTIVITY_CART_BUY_BUTTON = 105;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;

		mRadioGroup = ((RadioGroup) findViewById(R.id.radioGroup));
		mRadioGroup.setOnCheckedChangeListener(this);
		cartNum = (IhaveuTextView) findViewById(R.id.main_cart_num);
		// When the intent carries no "KEY_BUNDLE" bundle, the null dereference is caught and
		// mTabId keeps -1. A bundle without the key gives 0. Both cases start on home.
		try {
			mTabId = getIntent().getBundleExtra("KEY_BUNDLE")
					.getInt(TARGET_TAB_ID);
		} catch (Exception e) {
		}

		// checkCartTab still goes through the login check, so a logged-out user sent toward the
		// cart goes to Login first.
		if (mTabId == R.id.tabCart) {
			checkCartTab();
		} else {
			checkHomeTab();
		}
		mVersionManager = new VersionManager(this);
		// Only the failure and exit callbacks act: a failed check shows a toast, and onExitApp
		// closes this activity.
		mVersionManager.check(new VersionManager.OnLoadVersionDataListener() {
			@Override
			public void onLoadSuccess() {
			}

			@Override
			public void onLoadFail() {
				// 网络或数据异常，请稍后再试。
				MeasureToast.showToast("网络或数据异常，请稍后再试");
			}

			@Override
			public void onExitApp() {
				finish();
			}
		});

		initLeadCloud();
	}

	private IhaveuTextView cartNum;

	/**
	 * Fetches the cart, stores its entry count in the CartRemind singleton and redraws the badge
	 * from that stored count. For example, 0 hides the badge, 7 uses cart_num_bg and shows "7", 12
	 * uses cart_num_corner and shows "12", and 150 shows "99+". On error the badge keeps its
	 * previous state.
	 */
	private void getCart() {
		CartRequest mCartRequest = new CartRequest();
		mCartRequest.loadCartData(new IModelResponse<RetailCartsWrapper>() {
			@Override
			public void onSuccess(RetailCartsWrapper model,
					ArrayList<RetailCartsWrapper> list) {
				CartRemind.getInstance().setsize(
						model.getRetail_carts().size());
				Log.d("mCartResponse", CartRemind.getInstance().getSize() + "");

				if (CartRemind.getInstance().getSize() == 0) {
					cartNum.setVisibility(View.GONE);
				} else {
					if (CartRemind.getInstance().getSize() >= 10) {
						cartNum.setBackground(getResources().getDrawable(
								R.drawable.cart_num_corner));
					} else {
						cartNum.setBackground(getResources().getDrawable(
								R.drawable.cart_num_bg));
					}
					cartNum.setVisibility(View.VISIBLE);
					cartNum.setText(CartRemind.getInstance().getSize() > 99 ? "99+"
							: CartRemind.getInstance().getSize() + "");
				}
			}

			@Override
			public void onError(String msg) {

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A logged-out user triggers no request, so the badge stays as it was last drawn.
		if (UserManager.getInstance(this).isLogin()) {
			getCart();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 物理按钮“返回键”。<BR>
	 * 在任意栏目下按下物理“返回”按钮 都返回到首页。
	 */
	@Override
	public void onBackPressed() {
		// Only when home is already checked does back finish the activity, through
		// Util.finishActivity.
		if (mRadioGroup.getCheckedRadioButtonId() != R.id.tabHome) {
			checkHomeTab();
		} else {
			Util.finishActivity(this);
		}
	}

	/**
	 * Runs from the RadioGroup listener and from direct calls in the checkXxxTab methods. Each
	 * accepted call builds a new fragment, so a tab's earlier fragment state is not reused, and
	 * replaces the container content under a fixed tag.
	 */
	public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
		Fragment fragment;
		String fragmentTag;

		// When Util.isFastDoubleClick(200) reports a repeat, the switch is skipped and the current
		// fragment stays.
		if (Util.isFastDoubleClick(200)) {
			return;
		}
		switch (radioId) {
		case R.id.tabHome:
			mFragmentHome = new FragmentHome();
			fragment = mFragmentHome;
			fragmentTag = "FragmentHome";
			break;

		case R.id.tabCategory:
			mFragmentCategory = new FragmentCategory();
			fragment = mFragmentCategory;
			fragmentTag = "FragmentCategory";
			break;

		case R.id.tabCart:
			if (UserManager.getInstance(this).isLogin()) {
				mFragmentCart = new FragmentCart();
				fragment = mFragmentCart;
				fragmentTag = "FragmentCart";
			} else {
				// When logged out, Login is started for a result and no fragment is replaced.
				// onActivityResult then checks the cart tab or home, depending on the login state.
				ChangeActivity.changeActivityForResult(mContext, null,
												Login.class, REQUEST_FROM_MAINACTIVITY_CART);
				return;
			}
			break;

		case R.id.tabMine:
			if (UserManager.getInstance(this).isLogin()) {
				mFragmentMine = new FragmentMine();
				fragment = mFragmentMine;
				fragmentTag = "FragmentMine";
			} else {
				ChangeActivity.changeActivityForResult(mContext, null,
												Login.class, REQUEST_FROM_MAINACTIVITY_MINE);
				return;
			}
			break;

		default:
			mFragmentHome = new FragmentHome();
			fragment = mFragmentHome;
			fragmentTag = "FragmentHome";
			break;
		}

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment, fragmentTag).commit();
	}

	/**
	 * Activity回传结果处理
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//购物车栏目登录回传，已登录则显示购物车tab，否则回到首页
		if (requestCode == REQUEST_FROM_MAINACTIVITY_CART) {
			if (UserManager.getInstance(mContext).isLogin()) {
				checkCartTab();
			} else {
				checkHomeTab();
			}
		}
		//首页点击我的选项卡
		else if (requestCode == REQUEST_FROM_MAINACTIVITY_MINE) {

			if (UserManager.getInstance(mContext).isLogin()) {
				checkMineTab();
			} else {
				checkHomeTab();
			}
		}

		//购物车页面点击选择商品
		else if (requestCode == REQUEST_FROM_MAINACTIVITY_CART_BUY_BUTTON) {
			if (UserManager.getInstance(mContext).isLogin()) {
				ChangeActivity.changeActivity(mContext, null,
						SubmitOrderActivity.class);
			} else {
				// 清空我的购物车内容
				CartManager.getInstance().clearAll();
			}
		}
	}

	/**
	 * TAB处理：切换到购物车TAB
	 */
	public void checkCartTab() {
		// The direct call switches the fragment even when the button is already checked, because
		// check() fires the listener only on a change. When the checked button does change, the
		// listener runs onCheckedChanged a second time, and the isFastDoubleClick guard decides
		// whether that repeat is dropped.
		onCheckedChanged(mRadioGroup, R.id.tabCart);
		mRadioGroup.check(R.id.tabCart);
	}

	/**
	 * TAB处理：切换到首页TAB
	 */
	public void checkHomeTab() {
		onCheckedChanged(mRadioGroup, R.id.tabHome);
		mRadioGroup.check(R.id.tabHome);
	}

	/**
	 * TAB处理：切换到我的TAB
	 */
	public void checkMineTab() {
		onCheckedChanged(mRadioGroup, R.id.tabMine);
		mRadioGroup.check(R.id.tabMine);
	}

	private MessageHelper messageHelper;
	private String installationId;

	/**
	 * 云推送初始化。
	 */
	private void initLeadCloud() {
		// Registers this install for push. It reads the installation id and the app versionName
		// (left empty if the package lookup fails) and builds a MessageHelper with them. It then
		// clears the channel, sets MainActivity as the push callback activity, and creates the
		// device record keyed by the user id, or by an empty id when logged out.
		installationId = AVInstallation.getCurrentInstallation()
				.getInstallationId();
		Log.d("initLeadCloud", "通知中心token ==>" + installationId);
		String mVersionName = "";
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);
			mVersionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		messageHelper = new MessageHelper(installationId, "2", mVersionName,
				this);

		messageHelper.cleanChannel();

		PushService.setDefaultPushCallback(this, MainActivity.class);

		messageHelper
				.creatDevice(UserManager.getInstance(this).isLogin() ? ""
						+ UserManager.getInstance(this).getUser().getId() : "");

		// Only a logged-in user is subscribed to a channel named by the user id.
		if (UserManager.getInstance(this).isLogin() == true) {
			messageHelper.pushOneChannel(""
					+ UserManager.getInstance(this).getUser().getId());
		}
	}
}
