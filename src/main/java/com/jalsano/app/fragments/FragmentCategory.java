/*
 * Category screen with a collapsing app bar over six tabbed pages: page 0 is a brand fragment that
 * is created once and kept, and pages 1 to 5 are category lists built from their position. The
 * presenter is created in onCreate and asked in onViewCreated for categories, brands and hot
 * brands. setViewPager must run after onViewCreated has built the pager adapter. Selecting a tab
 * sets the pager page, the app-bar background and tip image, and the bar height. On page 0 a grid
 * of initials is shown, and tapping one scrolls the brand fragment to that tag.
 */
package com.jalsano.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalsano.app.R;
import com.jalsano.app.activities.SeachActivity;
import com.jalsano.app.data.BrandSummary;
import com.jalsano.app.data.CategoryWrapper;
import com.jalsano.app.presenter.FragmentCategoryPresenter;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

public class FragmentCategory extends BaseFragment
        implements AppBarLayout.OnOffsetChangedListener, TabLayout.OnTabSelectedListener, View.OnClickListener {

    private ImageView mTipView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private FragmentListAdapter mFragmentListAdapter;
    private AppBarLayout mAppBarLayout;
    private ImageView mSearchBtn;
    private RecyclerView mGridRecycler;

    private FragmentCategoryBrand mFragmentCategoryBrand;
    private FragmentCategoryPresenter mCategoryPresenter;

    /**
     * Titles, backgrounds and tip images are read by the same tab position, so all three arrays
     * need six entries to match getCount.
     */
    private String[] mTitles = {"品牌", "男士", "女士", "家居", "东方奢侈品", "户外"};
    private int[] mBgId = {R.drawable.bg_category_brand, R.drawable.bg_category_man,
                            R.drawable.bg_category_woman, R.drawable.bg_category_home,
                            R.drawable.bg_category_treasure, R.drawable.bg_category_outdoor};
    private int[] mTipId = {R.drawable.tip_category_brand, R.drawable.tip_category_man,
                            R.drawable.tip_category_woman, R.drawable.tip_category_home,
                            R.drawable.tip_category_treasure, R.drawable.tip_category_outdoor};

    /**
     * Two app-bar heights: the taller one, 295, leaves room for the initials grid on the brand
     * tab, and the shorter one, 190, is used on every other tab.
     */
    private CoordinatorLayout.LayoutParams mParams190;
    private CoordinatorLayout.LayoutParams mParams295;

    public FragmentCategory() {
        // Created before any view exists so that getItem(0) always has an instance to return;
        // instantiateItem may swap it later.
        mFragmentCategoryBrand = new FragmentCategoryBrand();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategoryPresenter = new FragmentCategoryPresenter(this);
        mParams190 = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, MeasureUtil.dip2px(190));
        mParams295 = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, MeasureUtil.dip2px(295));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.appbarLayout);
        mAppBarLayout.addOnOffsetChangedListener(this);
        mTipView = (ImageView) view.findViewById(R.id.tipImage);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mSearchBtn = (ImageView) view.findViewById(R.id.searchBtn);
        mGridRecycler = (RecyclerView) view.findViewById(R.id.grid);
        mSearchBtn.setOnClickListener(this);

        mFragmentListAdapter = new FragmentListAdapter(getChildFragmentManager());

        showRequestLoading();

        //加载所有的品类目录
        mCategoryPresenter.getCategorySummaryData();

        //加载所有的品牌目录
        mCategoryPresenter.getBrandSummaryData();

        //加载热门品牌
        mCategoryPresenter.getHotBrandData();
    }

    /**
     * Pass-through to the presenter's data, so callers read the same lists the presenter loaded.
     */
    public ArrayList<CategoryWrapper> getCategoryData(int id){
        return mCategoryPresenter.getCategoryWrapperList(id);
    }

    public ArrayList<BrandSummary> getBrandArrayList(){
        return mCategoryPresenter.getBrandArrayList();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        float alpha = 1.0f * Math.abs(MeasureUtil.dip2px(90) + verticalOffset) /
                                    MeasureUtil.dip2px(90);
        mTipView.setAlpha(alpha);
    }

    public void setViewPager() {
        mViewPager.setAdapter(mFragmentListAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        mViewPager.setCurrentItem(tab.getPosition());
        mAppBarLayout.setBackgroundResource(mBgId[tab.getPosition()]);
        mTipView.setImageResource(mTipId[tab.getPosition()]);
        if (tab.getPosition() == 0) {
            mGridRecycler.setVisibility(View.VISIBLE);
            mAppBarLayout.setLayoutParams(mParams295);
        } else {
            mGridRecycler.setVisibility(View.GONE);
            mAppBarLayout.setLayoutParams(mParams190);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.searchBtn:
                ChangeActivity.changeActivity(getActivity(), null, SeachActivity.class);
                break;
        }
    }

    public void setInitialView(ArrayList<String> mInitialList){
        // Ten initials per row. Each tap forwards the initial to the page-0 fragment, which
        // getItem returns from the field that instantiateItem keeps current.
        mGridRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 10));
        mGridRecycler.setAdapter(new InitialAdapter(mInitialList));
    }

    public class InitialAdapter extends RecyclerView.Adapter<InitialAdapter.InitialHolder>{

        private ArrayList<String> mInitialList;

        public InitialAdapter(ArrayList<String> list){
            mInitialList = list;
        }

        @Override
        public InitialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_category_brand_initial_item, parent, false);
            return new InitialHolder(view);
        }

        @Override
        public void onBindViewHolder(InitialHolder holder, final int position) {
            holder.mTextView.setText(mInitialList.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FragmentCategoryBrand)mFragmentListAdapter.getItem(0)).scrollToTag("" + mInitialList.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mInitialList.size();
        }

        class InitialHolder extends RecyclerView.ViewHolder{

            IhaveuTextView mTextView;

            public InitialHolder(View itemView) {
                super(itemView);
                mTextView = (IhaveuTextView)itemView.findViewById(R.id.text);
            }
        }

    }

    public class FragmentListAdapter extends FragmentPagerAdapter{

        public FragmentListAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if(position==0){
                return mFragmentCategoryBrand;
            }else {
                return FragmentCategoryList.newInstance(position);
            }
        }

        /**
         * A pager rebuilt after a restore shows the brand fragment it kept, not getItem's; that one
         * is held instead, so the initials scroll the list on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                mFragmentCategoryBrand = (FragmentCategoryBrand) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            // Fixed at six to match the arrays above; a seventh tab would read past the end of
            // each array.
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
