/*
 * Shows one brand's product list, taking brand_name and brand_id from the KEY_BUNDLE extra, and
 * lets the user re-sort it, filter it, and collect or uncollect the brand. Each sort tab replaces
 * the container with a new SpecialListPageFragment, given a sort key, a direction, the last scroll
 * offset and the shared bundle. The filter tab instead opens ScreenActivity, and onResume
 * re-checks the previous tab afterward. collectData sets the collect control from the server in
 * onStart; taps then toggle it locally and sync through BrandCollectModel's create,
 * fetchCollectiononly and delete calls. Scrolling fades the toolbar from transparent to white and
 * swaps the header colors.
 */
package com.jalsano.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsano.app.R;
import com.jalsano.app.base.DeepLink;
import com.jalsano.app.data.ScreenSave;
import com.jalsano.app.fragments.SpecialListPageFragment;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.models.BrandCollectModel;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.StickyScrollViewList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandDetailsActivity extends BaseActivity implements View.OnClickListener, StickyScrollViewList.OnScrollChangedListener, StickyScrollViewList.IOnScrollToEnd, StickyScrollViewList.IOnScroollToTop, RadioGroup.OnCheckedChangeListener {
    //品牌故事与品牌收藏的view
    private View brandStoryTextView, brandCollectTextView;
    //解析intent的bundle
    private Bundle bundle;
    //上一个Activity传来的intent 参数
    private Intent intent;
    //跳转回调
    public static final int REQUEST_CODE_B = 3;
    private StickyScrollViewList mScrollView;
    public RadioGroup mRadioGroup;
    private RadioButton priceBtn;
    private Toolbar mToolbar;
    private ImageView backBtn;
    /**
     * Counts taps on the price tab since another tab was last picked. Its parity chooses the price
     * direction, and setPriceDrawale resets it to 0.
     */
    private int priceClickCount = 0;
    /**
     * 筛选的判断
     */
    private boolean isShaixuan = false;
    /**
     * Starts at 240. After any scroll it holds the last vertical offset, converted to dp by
     * onScrollChanged. Each new fragment receives the current value.
     */
    private int scrollHeight = 240;
    private SpecialListPageFragment mFragment;
    //品牌名与品牌id
    private String brandName, brandId;
    private TextView brandnameTextView;
    private TextView brandCollectNameTextView;
    private ImageView brandCollectImageView;
    /**
     * Whether the brand is shown as collected. collectData sets it from the server, and the
     * collect tap flips it.
     */
    private boolean isSelect = false;
    private ScreenSave screenSave;
    private View mTitle;
    /**
     * Child index into mRadioGroup of the last sort tab picked, kept as a string and parsed in
     * onResume. The filter tab leaves it unchanged.
     */
    private String tabPos = "0";
    /**
     * Holds the most recently created instance and is set to null in onDestroy.
     */
    public static BrandDetailsActivity mActivity;
    private ImageView brandTitleLine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        intent = this.getIntent();
        bundle = intent.getBundleExtra("KEY_BUNDLE");
        // Without the extra an empty bundle is used, so brandName and brandId become null instead
        // of the lookup throwing.
        if (bundle == null) {
            bundle = new Bundle();
        }
        brandName = bundle.getString("brand_name");
        brandId = bundle.getString("brand_id");
        Log.d("BrandDetailsActivity", "" + brandId);
        // Written before any fragment is created, so the first fragments see key_shaixuan as
        // false. The filter tab later sets it to true in this same bundle.
        bundle.putString("key_shaixuan", "false");
        setContentView(R.layout.activity_branddetails);
        screenSave = ScreenSave.getInstance();
        mTitle = findViewById(R.id.list_title);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        brandStoryTextView = findViewById(R.id.brandstory);
        brandCollectTextView = findViewById(R.id.brandcollect);
        brandnameTextView = (TextView) findViewById(R.id.title_name);
        brandnameTextView.setText(brandName);
        brandTitleLine= (ImageView) findViewById(R.id.brand_details_title_fengexian);
        brandCollectNameTextView = (TextView) findViewById(R.id.brand_collect_text);
        brandCollectImageView = (ImageView) findViewById(R.id.brand_collect_icon);
        backBtn = (ImageView) findViewById(R.id.listpage_back);
        backBtn.setOnClickListener(this);
        brandStoryTextView.setOnClickListener(this);
        brandCollectTextView.setOnClickListener(this);
        mScrollView = (StickyScrollViewList) findViewById(R.id.listpage_scrollview);
        mScrollView.setOnScrollListener(this);
        mScrollView.setOnScrollToEndListener(this);
        mScrollView.fullScroll(View.FOCUS_UP);
        mRadioGroup = (RadioGroup) findViewById(R.id.listpage_radioGroup);
        priceBtn = (RadioButton) findViewById(R.id.tab_price);
        priceBtn.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        // Called directly because RadioGroup notifies its listener only when the checked id
        // changes. This builds the default published-date fragment even if tab_tuijian is already
        // checked in the layout.
        this.onCheckedChanged(mRadioGroup, R.id.tab_tuijian);
        mRadioGroup.check(R.id.tab_tuijian);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, so the collect control picks up a login made in the
        // meantime, such as after coming back from Login.
        collectData();
    }

    @Override
    /**
     * 筛选activity跳转
     *
     */
    protected void onResume() {
        super.onResume();
        if (isShaixuan) {
            ((RadioButton) mRadioGroup.getChildAt(Integer.parseInt(tabPos))).setChecked(true);
            isShaixuan = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_B) {
            if (data != null) {
                // Only logs the returned bundle as a deep-link string; the list itself is rebuilt
                // by onResume.
                Log.d("onActivityResult", DeepLink.parseBundleToDeepLinkStr(data.getBundleExtra("KEY_BUNDLE")));
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.brandstory) {
            ChangeActivity.changeActivity(this, bundle, BrandStoryActivity.class);
        } else if (view.getId() == R.id.brandcollect) {

            // Logged-out taps go to Login; onStart re-reads the collect state when this screen
            // returns.
            if (!UserManager.getInstance(this).isLogin() ){
                //没有登录
                ChangeActivity.changeActivity(this, null, Login.class);

            }else {
                //已经登陆
                if (!Util.isFastDoubleClick(1500)) {//防重复点

                    // The icon, label and isSelect change before the request is sent, and neither
                    // request's onError changes them back. Uncollecting first looks up the entry
                    // id through getDeleteBrandCollcetData, since delete needs that id rather than
                    // brandId.
                    if (isSelect == true) {
                        brandCollectImageView.setImageDrawable(getResources().getDrawable(R.drawable.brand_collect_no));
                        brandCollectNameTextView.setText("品牌收藏");
                        getDeleteBrandCollcetData();
                        isSelect = false;
                    } else {
                        brandCollectImageView.setImageDrawable(getResources().getDrawable(R.drawable.brand_collect_yes));
                        brandCollectNameTextView.setText("已收藏");
                        MeasureToast.showToast("收藏成功");
                        getBrandCollectData();
                        isSelect = true;
                    }
                }
            }

        } else if (view.getId() == R.id.tab_price) {
            Fragment currentFragment = null;
            priceClickCount++;
            // The first tap makes priceClickCount 1, so it sorts ascending with the up icon; the next
            // tap sorts descending.
            if (priceClickCount % 2 == 0) {
                Drawable drawable = getResources().getDrawable(R.drawable.price_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                priceBtn.setCompoundDrawables(null, null, drawable, null);

                mFragment = new SpecialListPageFragment("order[price]", "desc", scrollHeight);
                mFragment.setArguments(bundle);
                currentFragment = mFragment;
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.price_up);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                priceBtn.setCompoundDrawables(null, null, drawable, null);

                mFragment = new SpecialListPageFragment("order[price]", "asc", scrollHeight);
                mFragment.setArguments(bundle);
                currentFragment = mFragment;
            }
            // Each tap replaces the fragment even though the checked button stays the same, a
            // change that onCheckedChanged would not report.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();
        } else if (view.getId() == R.id.listpage_back) {
            finish();
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // alpha grows linearly from 0 at the top to 255 after scrolling 100 dp. For example, if
        // dip2px(100) is 300 px, t = 150 gives 127.5, which is cast to 127.
        int tabTop = MeasureUtil.dip2px(100);
        float alpha = (Float.valueOf(t + "") / tabTop) * 255;
        if (alpha > 255) {
            alpha = 255;
        }

        if (alpha < 0) {
            alpha = 0;
        }
        mToolbar.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
        // Because t is an integer, alpha stays below 0.2 only for t of 0 or less, whenever tabTop
        // is at most 1275 px. With 300 px, t = 1 already gives 0.85, so the white back icon and
        // title show only at the very top.
        if (alpha < (float) 0.2) {
            backBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_back_white));
            brandnameTextView.setTextColor(getResources().getColor(R.color.white));
            mTitle.setBackgroundColor(getResources().getColor(R.color.branddetails_title_bg));
            brandTitleLine.setVisibility(View.INVISIBLE);
        } else {
            backBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_toolbar_back));
            brandnameTextView.setTextColor(getResources().getColor(R.color.branddetails_title_bg));
            mTitle.setBackgroundColor(getResources().getColor(R.color.white));
            brandTitleLine.setVisibility(View.VISIBLE);
        }

        // Kept in dp, so the next fragment built by a tab change is constructed with the current
        // offset.
        scrollHeight = MeasureUtil.px2dip(t);
    }

    @Override
    public void onScrollToEnd() {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        Fragment currentFragment = null;
        // Each sort case builds a fresh fragment with its order key and direction, resets the
        // price icon and counter, replaces the container and records tabPos.
        switch (checkedId) {

            case R.id.tab_tuijian:
                mFragment = new SpecialListPageFragment("order[published_at]", "desc", scrollHeight);
                mFragment.setArguments(bundle);
                Log.d("SpecialListPageActivity", "s_bundle = " + bundle);
                currentFragment = mFragment;
                setPriceDrawale();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();
                tabPos = "0";

                break;
            case R.id.tab_new:
                mFragment = new SpecialListPageFragment("order[created_at]", "desc", scrollHeight);
                mFragment.setArguments(bundle);
                currentFragment = mFragment;
                setPriceDrawale();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();
                tabPos = "3";

                break;
            case R.id.tab_discount:
                mFragment = new SpecialListPageFragment("order[percent]", "asc", scrollHeight);
                mFragment.setArguments(bundle);
                currentFragment = mFragment;
                setPriceDrawale();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();
                tabPos = "2";

                break;
            case R.id.tab_price:
                // Here checkedId is never 0, so this always breaks; the price tab
                // is handled in onClick.
                if (checkedId != 0) {
                    break;
                }
                mFragment = new SpecialListPageFragment("order[price]", "desc", scrollHeight);
                mFragment.setArguments(bundle);
                currentFragment = mFragment;
                Drawable drawable = getResources().getDrawable(R.drawable.price_up);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                priceBtn.setCompoundDrawables(null, null, drawable, null);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();
                tabPos = "1";
                break;
            case R.id.tab_shaixuan:
                setPriceDrawale();
                // No fragment is replaced here. The same bundle, now with key_shaixuan true, goes
                // to ScreenActivity, and isShaixuan makes onResume restore the previous tab when
                // this screen returns.
                bundle.putString("key_shaixuan", "true");
                ChangeActivity.changeActivityForResult(this, bundle, ScreenActivity.class, REQUEST_CODE_B);
                isShaixuan = true;
                break;
        }
    }

    private void setPriceDrawale() {
        priceClickCount = 0;
        // setCompoundDrawables draws with the drawable's bounds, so the bounds are first set to
        // its minimum size. The price_up and price_down branches do the same.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_listpage_price);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        priceBtn.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void onScroollToTop() {
        mToolbar.setTitle("");
        Log.d("BrandDetailsActivity", "调用toTop方法");

    }

    public void getDeleteBrandCollcetData() {
        // Finds this user's collection entry for brandId (page 1, up to 9999 per page) and deletes
        // the first match by its entry id, which differs from the brand id.
        final BrandCollectModel brandCollectModel = new BrandCollectModel();
        Map<String, String> params = new HashMap<>();
        params.put("where[brand_id]", "" + brandId);

        params.put("page", "1");
        params.put("per_page", "9999");
        brandCollectModel.fetchCollectiononly(params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject modelobj, JSONArray respnseobj) {
                Log.d("DetailsBrandpageFragment_modelobj", "modelobj" + modelobj.toString());
                Log.d("DetailsBrandpageFragment_respnseobj", "respnseobj" + respnseobj.toString());
                JSONArray jsonArray = null;
                try {
                    jsonArray = modelobj.getJSONArray("fanships");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int id =0;
                try {
                    id = jsonArray.getJSONObject(0).getInt("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deleteId(id);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    public void getBrandCollectData() {
        BrandCollectModel brandCollectModel = new BrandCollectModel();
        Map<String, String> params = new HashMap<>();
        // Creates a collection entry for brandId. Uncollecting always looks the entry id up again
        // through getDeleteBrandCollcetData, so nothing from this response needs to be kept.
        params.put("fanship[brand_id]", "" + brandId);
        brandCollectModel.create(params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject modelobj, JSONArray respnseobj) {
                Log.d("DetailsBrandPageFragment", "收藏成功");
                int id=0;
                try {
                    id = modelobj.getInt("id");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }


    public void deleteId(int id) {

        BrandCollectModel brandCollectModel = new BrandCollectModel();
        Map<String, String> params = new HashMap<>();
        // _method=delete is a common method-override parameter asking the server to treat the
        // request as a DELETE of entry id.
        params.put("_method", "delete");

        brandCollectModel.delete(id,params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject modelobj, JSONArray respnseobj) {
                Log.d("删除成功", "model_delete" + modelobj);
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    private void collectData() {
        Log.d("BrandPagePresenter", "登陆状态：" + UserManager.getInstance(BrandDetailsActivity.this).isLogin());
        // Logged-out users skip the request, so the control keeps whatever state it had.
        if (UserManager.getInstance(BrandDetailsActivity.this).isLogin()) {
            BrandCollectModel brandCollectModel = new BrandCollectModel();
            Map<String, String> params = new HashMap<>();
            brandCollectModel.fetchCollection(params, new UtilVolley.JsonResponse() {
                @Override
                public void onSuccess(JSONObject modelobj, JSONArray respnseobj) {

                    JSONArray jsonArray = null;
                    try {
                        jsonArray = modelobj.getJSONArray("fanships");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A missing fanships key or an empty array means nothing is collected. A
                    // non-empty array that lacks this brand leaves the control and isSelect as
                    // they were.
                    if(modelobj.has("fanships")){
                        if (jsonArray.length() > 0) {
                            ArrayList<String> cbIds = new ArrayList<>();
                            // Brand ids are gathered as strings to compare with brandId, which
                            // arrived as a string. For example, entries with brand_id 5 and 12
                            // give ["5", "12"], and brandId "12" marks the brand as collected. An
                            // entry whose brand_id fails to parse adds "0".
                            for (int i = 0; i < jsonArray.length(); i++) {
                                int brand_id = 0;
                                try {
                                    brand_id = jsonArray.getJSONObject(i).getInt("brand_id");
                                    int id = jsonArray.getJSONObject(i).getInt("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                cbIds.add("" + brand_id);
                            }
                            if (cbIds != null && cbIds.contains("" + brandId)) {
                                brandCollectImageView.setImageDrawable(getResources().getDrawable(R.drawable.brand_collect_yes));
                                brandCollectNameTextView.setText("已收藏");
                                isSelect=true;
                                Log.d("已收藏","collect_isselect=true");

                            }


                        } else {
                            //不含当前品牌
                            brandCollectImageView.setImageDrawable(getResources().getDrawable(R.drawable.brand_collect_no));
                            brandCollectNameTextView.setText("品牌收藏");
                            isSelect=false;
                            Log.d("未收藏","collect_isselect=false");
                        }
                    }else{
                        brandCollectImageView.setImageDrawable(getResources().getDrawable(R.drawable.brand_collect_no));
                        brandCollectNameTextView.setText("品牌收藏");
                        isSelect=false;
                        Log.d("未收藏","collect_isselect=false");
                    }

                }

                @Override
                public void onError(VolleyError error) {

                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared ScreenSave singleton and drops the static reference to this instance.
        screenSave.clear();
        mActivity = null;
    }
}
