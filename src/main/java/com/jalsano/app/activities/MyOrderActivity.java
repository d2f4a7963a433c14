/*
 * Shows the user's orders in five swipeable tabs: all, awaiting payment, awaiting shipment,
 * awaiting receipt and finished. Each tab's pager position equals its TYPE_ constant. onCreate
 * reads the starting tab from the launching intent. It then either sends a logged-out user to
 * Login for a result, or asks MyOrderPresenter for page 1 of all five lists. The presenter holds
 * one TradeWrapper per list, which getTradeWrapperData hands out by type, and
 * setViewPagerContainer builds the tabs and pager. When Login or a trade-details screen returns,
 * the screen restarts itself on the all tab if the user is logged in, and otherwise falls back to
 * MainActivity.
 */
package com.jalsano.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.jalsano.app.R;
import com.jalsano.app.data.TradeWrapper;
import com.jalsano.app.fragments.MyOrderFragment;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.presenter.MyOrderPresenter;
import com.jalsano.app.utils.ChangeActivity;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    /**
     * Request code for the Login screen started from onCreate; onActivityResult matches on it.
     */
    public static final int REQUEST_CODE_FROM_MY_ORDER = 102;//从我的订单里登录

    /**
     * Key under which the starting tab is read from the "KEY_BUNDLE" bundle extra, and under which
     * it is written when this screen relaunches itself.
     */
    public static final String KEY_TYPE = "KEY_TYPE";//详情的标识key(取值用)
    /**
     * Types double as pager positions and as indexes into mTypeArray, so the five values must stay
     * 0 to 4 in this order.
     */
    public static final int TYPE_ALL = 0;//全部
    public static final int TYPE_PAY = 1;//待付款
    public static final int TYPE_SEND = 2;//待发货
    public static final int TYPE_RECEIVE = 3;//待收货
    public static final int TYPE_FINISH = 4;//已完成

    /**
     * Order status strings offered as public constants; nothing in this class reads them.
     */
    public static final String STATUS_CANCEL = "cancel"; //关闭
    public static final String STATUS_PAY = "pay"; //未付款
    public static final String STATUS_COMPLETE = "complete"; //完成
    public static final String STATUS_FROZEN = "frozen"; //未付款
    public static final String STATUS_FREEZED = "freezed"; //到账
    public static final String STATUS_SEND_AUDIT = "audit"; //待审核
    public static final String STATUS_SEND_PREPARE = "prepare"; //待备货
    public static final String STATUS_SEND_SHIP = "ship"; //待发货
    public static final String STATUS_RECEIVE = "receive"; //待接货

    /**
     * Tab titles indexed by type; the array length sets the adapter's page count.
     */
    private String[] mTypeArray = {"全部", "待支付", "待发货", "待收货", "已完成"};

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    private ImageView mBackView;

    private MyOrderActivity mContext;
    private MyOrderPresenter mPresenter;

    /**
     * Tab opened first; it stays TYPE_ALL when the intent carries no bundle or no key.
     */
    private int mType = TYPE_ALL;//默认为全部

    /**
     * Maps a type to the presenter's TradeWrapper for that list; any value outside 0 to 4 gets a
     * new, empty TradeWrapper instead of null.
     */
    public TradeWrapper getTradeWrapperData(int type) {
        if (type == TYPE_ALL) return mPresenter.getTradeWrapperAll();
        if (type == TYPE_PAY) return mPresenter.getTradeWrapperPay();
        if (type == TYPE_SEND) return mPresenter.getTradeWrapperSend();
        if (type == TYPE_RECEIVE) return mPresenter.getTradeWrapperReceive();
        if (type == TYPE_FINISH) return mPresenter.getTradeWrapperFinish();
        return new TradeWrapper();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_order_layout);
        mContext = this;
        // A missing bundle makes extra null, so getInt throws; the empty catch then leaves mType
        // at TYPE_ALL.
        try {
            Bundle extra = getIntent().getBundleExtra("KEY_BUNDLE");
            mType = extra.getInt(KEY_TYPE, TYPE_ALL);
        } catch (Exception e) {
        }

        showRequestLoading();

        mBackView = (ImageView) findViewById(R.id.back);
        mBackView.setOnClickListener(this);

        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        // The presenter must exist before reFresh or any result callback uses it; a logged-out
        // user gets no data request until Login returns.
        mPresenter = new MyOrderPresenter(this);
        if (!UserManager.getInstance(this).isLogin())
            ChangeActivity.changeActivityForResult(this, null, Login.class, REQUEST_CODE_FROM_MY_ORDER);
        else
            reFresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The trade details' request code is handled the same way as REQUEST_CODE_FROM_MY_ORDER.
        if (requestCode == REQUEST_CODE_FROM_MY_ORDER || requestCode == MyOrderFragment.REQUEST_FROM_TRADE_DETAILS) {
            // Logged in: relaunch this activity with TYPE_ALL and FLAG_ACTIVITY_CLEAR_TOP, so the
            // lists load again and the earlier tab choice is not kept. Not logged in: the orders
            // can't be shown, so open MainActivity and finish this one.
            if (UserManager.getInstance(mContext).isLogin()) {
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_TYPE, TYPE_ALL);
                ChangeActivity.changeActivity(mContext, bundle, MyOrderActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                ChangeActivity.changeActivity(mContext, null, MainActivity.class);
                finish();
            }
        }
    }

    /**
     * Each of the five loads passes its matching type and page number 1.
     */
    private void reFresh() {
        mPresenter.loadAllTradeData(TYPE_ALL, 1);
        mPresenter.loadPayTradeData(TYPE_PAY, 1);
        mPresenter.loadSendTradeData(TYPE_SEND, 1);
        mPresenter.loadRecieveTradeData(TYPE_RECEIVE, 1);
        mPresenter.loadFinishTradeData(TYPE_FINISH, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Attaches the adapter and links the tab bar to the pager, then jumps to mType; for example,
     * mType 2 opens the 待发货 page. The tab listener is set last, so tab taps move the pager through
     * onTabSelected.
     */
    public void setViewPagerContainer() {
        OrderFragmentAdapter adapter = new OrderFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(mType);
        mTabLayout.setOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        this.mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Builds one MyOrderFragment per tab from its position, which equals the type constant.
     * FragmentPagerAdapter keeps fragments it has created and calls getItem only for positions it
     * has not built yet.
     */
    public class OrderFragmentAdapter extends FragmentPagerAdapter {
        public OrderFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return MyOrderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return mTypeArray.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTypeArray[position];
        }
    }
}
