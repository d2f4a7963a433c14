/*
 * Shows a themed product list: a header with the theme's name, description and a banner image
 * taken from the launching Intent's "KEY_BUNDLE" bundle, then a row of sort tabs whose selection
 * swaps a SpecialListPageFragment into R.id.container. Each tab builds a new fragment from an
 * order key, a direction and the current scrollHeight, and hands it the same shared bundle as
 * arguments. The filter tab instead opens ScreenActivity for a result and, on resume, re-checks
 * the tab recorded in tabPos. Scroll callbacks keep scrollHeight in dp, and onDestroy clears the
 * shared ScreenSave state.
 */
package com.jalsano.app.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalsano.app.R;
import com.jalsano.app.base.DeepLink;
import com.jalsano.app.data.ScreenSave;
import com.jalsano.app.fragments.BaseFragment;
import com.jalsano.app.fragments.SpecialListPageFragment;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.utils.UGImage;
import com.jalsano.app.widget.StickyScrollViewList;

public class SpecialListPageActivity extends BaseActivity implements
		StickyScrollViewList.OnScrollChangedListener, StickyScrollViewList.IOnScrollToEnd, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private StickyScrollViewList mScrollView;
	private Bundle bundle;
	private TextView descriptionText;
	public RadioGroup mRadioGroup;
	private Toolbar mToolbar;
	private String img_url;
	private SpecialListPageFragment mFragment;
	private BaseFragment currentFragment = null;
	/**
	 * Counts clicks on the price tab; its parity picks the sort direction, and setPriceDrawale
	 * resets it to 0 whenever another tab is chosen.
	 */
	private int priceClickCount = 0;
	private RadioButton priceBtn;
	private ImageView backBtn;
	private TextView nameText;
	private String description;
	private String name;
	private ImageView zhuanchangImg;
	private ScreenSave screenSave;
	/**
	 * Set when the filter screen is opened so the next onResume restores the previous tab once,
	 * then cleared.
	 */
	private boolean isShaixuan = false;
	/**
	 * Index of the last chosen sort tab as a string ("0" to "3"), parsed in onResume to find the
	 * radio child to re-check.
	 */
	private String tabPos = "0";
	public static final int REQUEST_CODE = 1;
	public View mloading;
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy.
	 */
	public static SpecialListPageActivity mActivity = null;
	/**
	 * Vertical scroll offset in dp from onScrollChanged, increased by 30 or 25 each time a
	 * fragment is built and passed to it.
	 */
	private int scrollHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_listpage);
		mActivity = this;
		screenSave = ScreenSave.getInstance();
		mScrollView = (StickyScrollViewList) findViewById(R.id.listpage_scrollview);
		mScrollView.setOnScrollListener(this);
		mScrollView.setOnScrollToEndListener(this);
		mloading = findViewById(R.id.loading_request);
		setSupportActionBar(mToolbar);
		bundle = getIntent().getBundleExtra("KEY_BUNDLE");
		// Without extras the page still works with an empty bundle, so later getString calls
		// return null rather than crashing.
		if(bundle == null){
			bundle = new Bundle();
		}
		// The filter flag is reset on every creation; only the filter tab switches it to "true"
		// before launching ScreenActivity.
		bundle.putString("key_shaixuan", "false");
		backBtn = (ImageView) findViewById(R.id.listpage_back);
		nameText = (TextView) findViewById(R.id.title_name);
		descriptionText = (TextView) findViewById(R.id.zhuanchangmiaoshu);
		zhuanchangImg = (ImageView)findViewById(R.id.zhuanchang_img);
		backBtn.setOnClickListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.listpage_radioGroup);
		priceBtn = (RadioButton)findViewById(R.id.tab_price);
		priceBtn.setOnClickListener(this);
//		上面一组tab按钮的监听
		mRadioGroup.setOnCheckedChangeListener(this);
		// Calling the handler directly loads the default published-date list even if check() below
		// does not fire the listener because the tab is already selected.
		onCheckedChanged(mRadioGroup, R.id.tab_tuijian);
		mRadioGroup.check(R.id.tab_tuijian);
		

		name = bundle.getString("k_name");
		description = bundle.getString("k_description");
		img_url = bundle.getString("k_pic");
		Log.d("SpecialListPageActivity", "img_url = "+img_url);
		nameText.setText(name);
		descriptionText.setText(description);
		int width = MeasureUtil.getScreenWidth();
		// Keeps the banner at a 3:2 ratio, e.g. a 1080 px wide screen gives a 720 px tall image.
		int height = width*2/3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		zhuanchangImg.setLayoutParams(params);
		UtilVolley util = new UtilVolley(this);
		// k_pic is the theme's partial picture path, made whole as HomeThemeAdapter does
		util.loadImage(UGImage.getCompleteImageUrl(false, img_url, ".m1000.jpg"), zhuanchangImg,
				R.drawable.img_loading, R.drawable.loadfail);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isShaixuan){
			// Assumes the radio group's child order matches the tabPos values set in
			// onCheckedChanged; checking the button fires onCheckedChanged, which reloads that
			// tab's list.
			RadioButton radioBtn = (RadioButton) mRadioGroup.getChildAt(Integer.parseInt(tabPos));
			radioBtn.setChecked(true);
			isShaixuan = false;
		}
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		
		// Converts the raw pixel offset t to dp before storing it.
		scrollHeight = MeasureUtil.px2dip(t);
		Log.d("SpecialListPageActivity", "scrollHeight = "+ scrollHeight);
	}

	@Override
	public void onScrollToEnd() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.listpage_back) {
			finish();
		} else if (v.getId() == R.id.tab_price) {
			// The offset grows by 30 per price click, e.g. at 100 dp the fragment receives 130 and
			// scrollHeight stays 130.
			scrollHeight = scrollHeight+30;
			Drawable drawable;
			priceClickCount++;
			Fragment currentFragment;
			// Odd counts sort ascending with the up arrow, even counts descending with the down
			// arrow; the first click after a reset gives 1, so ascending.
			if (priceClickCount%2 == 0) {
				drawable= getResources().getDrawable(R.drawable.price_down);
				drawable.setBounds( 0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight() );
				priceBtn.setCompoundDrawables( null, null, drawable, null);
				mFragment = new SpecialListPageFragment("order[price]", "desc",scrollHeight);
				mFragment.setArguments(bundle);
				currentFragment = mFragment;
			} else {
				drawable = getResources().getDrawable(R.drawable.price_up);
				drawable.setBounds( 0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight() );
				priceBtn.setCompoundDrawables( null, null, drawable, null);
				mFragment = new SpecialListPageFragment("order[price]", "asc",scrollHeight);
				mFragment.setArguments(bundle);
				currentFragment = mFragment;
			}
			// replace() drops whatever list fragment is in the container so only the newest sort
			// is shown.
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container,
					currentFragment).commit();
		} 
	}
	
	private void setPriceDrawale() {
		// Resetting the count makes the next price click start again at ascending.
		priceClickCount = 0;
		
		// Restores the neutral price icon; bounds must be set because setCompoundDrawables does
		// not size the drawable itself.
		Drawable drawable = getResources().getDrawable(R.drawable.icon_listpage_price);
		drawable.setBounds( 0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight() );
		priceBtn.setCompoundDrawables( null, null, drawable, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// The returned filter bundle is only logged here as a deep-link string.
			Log.d("onActivityResult", DeepLink.parseBundleToDeepLinkStr(data
					.getBundleExtra("KEY_BUNDLE")));
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		Drawable drawable;
		Fragment currentFragment;
		switch (checkId) {
		// Default tab: newest published first.
		case R.id.tab_tuijian:

			scrollHeight = scrollHeight+30;
			mFragment = new SpecialListPageFragment("order[published_at]",
			"desc",scrollHeight);
			mFragment.setArguments(bundle);
			Log.d("SpecialListPageActivity", "s_bundle = "+ bundle);
			currentFragment = mFragment;
			setPriceDrawale();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container,
					currentFragment).commit();
			tabPos = "0";
			break;
		case R.id.tab_price:
			scrollHeight = scrollHeight+30;
			if (checkId == 0) {
				mFragment = new SpecialListPageFragment("order[price]", "desc",scrollHeight);
				mFragment.setArguments(bundle);
				currentFragment = mFragment;
				drawable = getResources().getDrawable(R.drawable.price_up);
				drawable.setBounds( 0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight() );
				priceBtn.setCompoundDrawables( null, null, drawable, null);
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container,
						currentFragment).commit();
			}
			tabPos = "1";
			break;
		// Discount tab sorts by percent ascending.
		case R.id.tab_discount:
			scrollHeight = scrollHeight+30;
			mFragment = new SpecialListPageFragment("order[percent]", "asc",scrollHeight);
			mFragment.setArguments(bundle);
			currentFragment = mFragment;
			setPriceDrawale();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container,
					currentFragment).commit();
			tabPos = "2";
			break;
		// This tab adds 25 rather than 30 to the offset before building its fragment.
		case R.id.tab_new:
			scrollHeight = scrollHeight+25;
			mFragment = new SpecialListPageFragment("order[created_at]", "desc",scrollHeight);
			mFragment.setArguments(bundle);
			currentFragment = mFragment;
			setPriceDrawale();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container,
					currentFragment).commit();
			tabPos = "3";
			break;
		// Opens the filter screen with the shared bundle; no fragment is swapped here, and tabPos
		// keeps the previous tab so onResume can restore it.
		case R.id.tab_shaixuan:
			setPriceDrawale();
			bundle.putString("key_shaixuan", "true");
			ChangeActivity.changeActivityForResult(this, bundle,
					ScreenActivity.class, REQUEST_CODE);
			isShaixuan = true;
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ScreenSave is a shared singleton, so its stored filter choices are cleared when this
		// page goes away.
		screenSave.clear();
		mActivity = null;
	}

}
