/*
 * Shows a product list under a tab bar of sort orders, with the page parameters arriving in an
 * intent bundle. Each sort tab replaces the container with a new ListPageFragment that gets a sort
 * parameter name, a direction and the activity's one shared bundle. The filter tab opens
 * ScreenActivity for a result instead of swapping the list, and onResume then re-checks the tab
 * that was active before. Taps on the price tab are counted to switch between ascending and
 * descending. loadTitle picks the header text from the bundle's keys, and onDestroy clears the
 * shared ScreenSave state and the static instance.
 */
package com.jalsano.app.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalsano.app.R;
import com.jalsano.app.base.DeepLink;
import com.jalsano.app.data.ScreenSave;
import com.jalsano.app.fragments.BaseFragment;
import com.jalsano.app.fragments.ListPageFragment;
import com.jalsano.app.helpers.RouteHelper;
import com.jalsano.app.interfaces.onChangePageListener;
import com.jalsano.app.mvpmodels.RequestParamsType;
import com.jalsano.app.mvpmodels.TitleLoader;
import com.jalsano.app.mvpmodels.TitleLoaderBrand;
import com.jalsano.app.mvpmodels.TitleLoaderCategory;
import com.jalsano.app.mvpmodels.TitleLoaderSearch;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Log;

import java.util.Set;

public class ListPageActivity extends BaseActivity implements onChangePageListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Set only by onChangePage; onCheckedChanged and onClick declare a local of the same name that
     * hides this field.
     */
    private BaseFragment currentFragment = null;
    private Bundle bundle;
    private ImageView backBtn;
    /**
     * Request code for pages started through onChangePage(Intent); onActivityResult only acts on
     * REQUEST_SCREEN.
     */
    public static final int REQUEST_CODE = 1;
    public static final int REQUEST_SCREEN = 2;
    private TextView listPageTitle;
    private ListPageFragment mFragment;
    public RadioGroup mRadioGroup;
    private RadioButton priceBtn;
    private ScreenSave screenSave;
    /**
     * Counts price-tab taps since the last setPriceDrawale reset: an odd count sorts ascending
     * with the up arrow, an even count sorts descending with the down arrow. For example, the
     * first tap after leaving another tab gives 1, which is ascending, and the second gives 2,
     * which is descending.
     */
    private int priceClickCount = 0;
    /**
     * Holds the running instance from onCreate until onDestroy, so other code can reach this page
     * statically.
     */
    public static ListPageActivity mActivity;
    /**
     * Set when the filter tab opens ScreenActivity, so that onResume restores the previous tab
     * exactly once.
     */
    private boolean isShaixuan = false;
    private int shaixuanResult = 0;
    /**
     * Index of the radio group child for the last sort tab, kept as a string and parsed with
     * Integer.parseInt in onResume. It must stay a decimal child index from 0 to 3.
     */
    private String tabPos = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listpage);
        screenSave = ScreenSave.getInstance();
        RouteHelper.init(this);
        mActivity = this;
        // The caller's bundle is looked up first under "KEY_BUNDLE".
        bundle = getIntent().getBundleExtra("KEY_BUNDLE");
        // RouteHelper (subapp=productGrid) hands its params over as "page_params".
        if (bundle == null) {
            bundle = getIntent().getBundleExtra(RouteHelper.PAGE_PARAMS);
        }
        // With neither extra present, an empty bundle keeps the later putString, setArguments and
        // keySet calls off null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        Log.d("ListPageActivity", "bundle_keyword = " + bundle.getString("keyword"));
        // Nothing in this class resets the flag after the filter tab sets it to "true", so once
        // filtering has been opened it stays "true" in the shared bundle.
        bundle.putString("key_shaixuan", "false");

        backBtn = (ImageView) findViewById(R.id.listpage_back);
        listPageTitle = (TextView) findViewById(R.id.listpage_title);
        backBtn.setOnClickListener(this);

        mRadioGroup = (RadioGroup) findViewById(R.id.listpage_radioGroup);
        priceBtn = (RadioButton) findViewById(R.id.tab_price);
        priceBtn.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        // The direct call loads the default list, sorted by newest published, and resets the price
        // icon before the tab is marked checked.
        onCheckedChanged(mRadioGroup, R.id.tab_tuijian);
        mRadioGroup.check(R.id.tab_tuijian);
        // Runs after listPageTitle is bound, because every branch of loadTitle ends by writing to
        // it.
        loadTitle(bundle);
    }

    @Override
    public void onChangePage(BaseFragment fragment, Bundle arguemnts, int animateType) {
        currentFragment = fragment;
    }

    @Override
    public void onChangePage(Intent intent, int animateType) {
        // Every page opened this way is started for a result under REQUEST_CODE.
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking the saved child fires onCheckedChanged, which rebuilds that tab's list. For
        // example, on the discount tab tabPos is "2", the filter tab leaves it unchanged, and on
        // return child 2 is checked again.
        if (isShaixuan) {
            ((RadioButton) mRadioGroup.getChildAt(Integer.parseInt(tabPos))).setChecked(true);
            isShaixuan = false;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        Fragment currentFragment = null;
        // Each sort tab builds a fresh fragment from a sort parameter and a direction, hands it
        // the shared bundle, resets the price icon, replaces the container and records its tabPos.
        switch (checkedId) {
            case R.id.tab_tuijian:
                mFragment = new ListPageFragment("order[published_at]", "desc");
                mFragment.setArguments(bundle);
                Log.d("ListPageActivity","bundle =  "+bundle);
                currentFragment = mFragment;
                setPriceDrawale();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment)
                        .commit();
                tabPos = "0";
                break;
            // The price list and its arrow are switched in onClick, which fires on every tap, even
            // on an already checked button; here only tabPos is recorded.
            case R.id.tab_price:
                if (checkedId == 0) {
                    mFragment = new ListPageFragment("order[price]", "desc");
                    mFragment.setArguments(bundle);
                    currentFragment = mFragment;
                    Drawable drawable = getResources().getDrawable(R.drawable.price_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    priceBtn.setCompoundDrawables(null, null, drawable, null);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment)
                            .commit();
                }
                tabPos = "1";
                break;
            case R.id.tab_discount:
                mFragment = new ListPageFragment("order[percent]", "asc");
                mFragment.setArguments(bundle);
                currentFragment = mFragment;
                setPriceDrawale();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment)
                        .commit();
                tabPos = "2";
                break;
            case R.id.tab_new:
                mFragment = new ListPageFragment("order[created_at]", "desc");
                mFragment.setArguments(bundle);
                currentFragment = mFragment;
                setPriceDrawale();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment)
                        .commit();
                tabPos = "3";
                break;
            // Filtering leaves both the current list and tabPos unchanged, so onResume can go back
            // to the earlier sort tab.
            case R.id.tab_shaixuan:
                setPriceDrawale();
                bundle.putString("key_shaixuan", "true");
                ChangeActivity.changeActivityForResult(this,bundle,ScreenActivity.class, REQUEST_SCREEN);
                isShaixuan = true;
                shaixuanResult = 1;

                break;

            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful filter result is only logged here, as a deep link string built from its
        // "KEY_BUNDLE".
        if (requestCode == REQUEST_SCREEN && resultCode == RESULT_OK) {
            Log.d("onActivityResult", DeepLink.parseBundleToDeepLinkStr(data.getBundleExtra("KEY_BUNDLE")));

        }
    }

    /**
     * Puts the price tab back to its neutral icon and zeroes the tap counter, so the next price
     * tap starts at ascending.
     */
    private void setPriceDrawale() {
        priceClickCount = 0;
        // 为Button的4个方向分别设置图片
        // 说明:setCompoundDrawables(Drawable left, Drawable top, Drawable right,
        // Drawable bottom)
        // 从左边开始，顺时针排列，如果不需要设置那个位置的图片，可以填null
        Drawable drawable = getResources().getDrawable(R.drawable.icon_listpage_price);
        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        priceBtn.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.listpage_back) {
            finish();
        } else if (view.getId() == R.id.tab_price) {
            priceClickCount++;
            Fragment currentFragment = null;
            if (priceClickCount % 2 == 0) {
                // 为Button的4个方向分别设置图片
                // 说明:setCompoundDrawables(Drawable left, Drawable top,
                // Drawable right, Drawable bottom)
                // 从左边开始，顺时针排列，如果不需要设置那个位置的图片，可以填null
                Drawable drawable = getResources().getDrawable(R.drawable.price_down);
                // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                priceBtn.setCompoundDrawables(null, null, drawable, null);

                mFragment = new ListPageFragment("order[price]", "desc");
                mFragment.setArguments(bundle);
                currentFragment = mFragment;
            } else {
                // 为Button的4个方向分别设置图片
                // 说明:setCompoundDrawables(Drawable left, Drawable top,
                // Drawable right, Drawable bottom)
                // 从左边开始，顺时针排列，如果不需要设置那个位置的图片，可以填null
                Drawable drawable = getResources().getDrawable(R.drawable.price_up);
                // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                priceBtn.setCompoundDrawables(null, null, drawable, null);

                mFragment = new ListPageFragment("order[price]", "asc");
                mFragment.setArguments(bundle);
                currentFragment = mFragment;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment)
                    .commit();
        }
    }

    /**
     * Takes the first matching key in a fixed priority order: keyword, title, multibuy, brand_id,
     * category1_id, category2_id, target, and otherwise a generic title. For example, a bundle
     * holding both keyword and brand_id gets a search title. The request keys are compared by
     * their string form.
     */
    public void loadTitle(Bundle pageParams) {
        TitleLoader titleLoader = null;
        String defaultTitle = "";
        Set<String> keys = pageParams.keySet();
        for (String key : keys
                ) {
            Log.d("ListPageActivity",key);
        }
        if (keys.contains("" + RequestParamsType.keyword)) {
            titleLoader = new TitleLoaderSearch(pageParams.getString("" + RequestParamsType.keyword));
        } else if (keys.contains("title")) {
            titleLoader = new TitleLoader(pageParams.getString("title"));
            Log.d("ListPageActivity","title = "+pageParams.getString("title"));
        } else if (keys.contains("multibuy")) {
            defaultTitle = "连拍折扣";
        } else if (keys.contains("" + RequestParamsType.brand_id)) {
            titleLoader = new TitleLoaderBrand(pageParams.getString("" + RequestParamsType.brand_id));
        } else if (keys.contains("" + RequestParamsType.category1_id)) {
            titleLoader = new TitleLoaderCategory(pageParams.getString("" + RequestParamsType.category1_id));
        } else if (keys.contains("" + RequestParamsType.category2_id)) {
            titleLoader = new TitleLoaderCategory(pageParams.getString("" + RequestParamsType.category2_id));
        } else if (keys.contains("" + RequestParamsType.target)) {
            // This branch passes the key's own string form to the loader, not the value stored
            // under it in the bundle.
            titleLoader = new TitleLoaderCategory("" + RequestParamsType.target);
        } else {
            titleLoader = new TitleLoader("列表页");
        }

        // Only the multibuy branch leaves titleLoader null; it shows the fixed default title
        // straight away without any loading.
        if (titleLoader == null) {
            listPageTitle.setText(defaultTitle);
            return;
        }

        // defaultTitle is "" on every path that reaches this call. onError leaves the header as it
        // was.
        titleLoader.getTitle(defaultTitle, new TitleLoader.ITitleHandler() {
            @Override
            public void onTitleReady(String finalTitle) {
                listPageTitle.setText(finalTitle);
            }

            @Override
            public void onError(String msg) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        screenSave.clear();
        mActivity = null;
    }
}
