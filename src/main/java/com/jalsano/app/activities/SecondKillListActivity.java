/*
 * Shows a flash-sale screen with three session tabs and the products of the chosen session. When
 * the presenter has loaded the sessions, setData picks three consecutive sessions, labels and
 * colours each tab by comparing the presenter's current time with its start and end, selects one,
 * starts a one-second countdown and asks the presenter for that session's products, which come
 * back through setSecondKillList. Tab taps, pull-to-refresh, onResume and countdown milestones all
 * call refreshData, which reloads the sessions and so runs the same path again. firstSessionIndex,
 * currentPosition and isSelect link tab indices to session indices across reloads, and reminders
 * are kept as "id_start_end" strings in a shared-preference set under REMAND.
 */
package com.jalsano.app.activities;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalsano.app.R;
import com.jalsano.app.adapters.SecondKillListAdapter;
import com.jalsano.app.data.HomeFlasfSale;
import com.jalsano.app.mvpmodels.ProductSummary;
import com.jalsano.app.presenter.SecondKillListPresenter;
import com.jalsano.app.utils.AlertService;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.SharePreferenceUtil;
import com.jalsano.app.utils.UActionBar;
import com.jalsano.app.utils.UGTime;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;
import java.util.Set;

/**
 * 限时秒杀-列表
 */
public class SecondKillListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String START_TIME = "second_kill_list_start_time";
    public static final String END_TIME = "second_kill_list_end_time";
    /**
     * Key of the shared-preference string set that holds one "productId_start_end" entry per
     * reminder the user has set.
     */
    public static final String REMAND = "second_kill_list_remand";
    public static final String PRODUCT_ID = "second_kill_list_product_id";
    private static final String TAG = SecondKillListActivity.class.getSimpleName();

    private LinearLayout mLinearLayoutTab1;
    private LinearLayout mLinearLayoutTab2;
    private LinearLayout mLinearLayoutTab3;
    private IhaveuTextView mTvMsg;
    private IhaveuTextView mTvTime;
    private IhaveuTextView mTvTime01;
    private IhaveuTextView mTvTime02;
    private IhaveuTextView mTvTime03;
    private IhaveuTextView mTvStatus11;
    private IhaveuTextView mTvStatus12;
    private IhaveuTextView mTvStatus13;
    private RecyclerView mRecyclerView;
    private SecondKillListPresenter presenter;
    /**
     * mLLs, mTvTimes and mTvStatus are parallel lists indexed by tab (0 to 2), filled in init in
     * the same order.
     */
    private ArrayList<LinearLayout> mLLs;
    private LinearLayoutManager mLayoutManager;
    private CountDownTimer timer;
    private ArrayList<IhaveuTextView> mTvTimes;
    /**
     * Milliseconds left per tab, to the end of a running session or the start of an upcoming one.
     * initTime rebuilds it and each timer tick lowers it.
     */
    private ArrayList<Long> times;
    private ArrayList<IhaveuTextView> mTvStatus;
    /**
     * Index into homeFlasfSales of the first of the three sessions shown. initTimeStatus sets it
     * and every tab maps to firstSessionIndex + tab index.
     */
    private int firstSessionIndex = 0;
    private HomeFlasfSale currentHomeFalsfSale;
    /**
     * Selected tab (0 to 2); the session it shows is firstSessionIndex + currentPosition.
     */
    private int currentPosition = 0;
    private ArrayList<HomeFlasfSale> homeFlasfSales;
    /**
     * Set to true when initTimeStatus meets a running session. In the shown code nothing sets it
     * back to false, so it carries over to later loads.
     */
    private boolean isShopping = false;
    private int STATUS = 0;
    /**
     * Set by refreshData before a reload so that initTimeStatus reselects currentPosition instead
     * of choosing a default. The first initTimeStatus run that sees it clears it.
     */
    private boolean isRefreshing = false;
    private SecondKillListAdapter adapter;
    /**
     * Set when initTimeStatus chose a running or upcoming tab by default; blocks the first-tab
     * fallback.
     */
    private boolean isDefault = false;
    /**
     * Set to true once the user taps a tab, a countdown reaches zero or the launching intent's
     * session is found (a later load, e.g. on returning, must not undo it). From then on
     * initTimeStatus no longer recolours or reselects tabs, so the user's choice survives
     * refreshes.
     */
    private boolean isSelect = false;
    /**
     * First visible list row per tab, saved on scroll so that rebuilding the list can return to
     * it.
     */
    private int[] itemPositions = new int[3];
    private int currentItemPosition;
    /**
     * Counts how many loads have used the launching intent's session; it is only read while still
     * 0.
     */
    private int count = 0;
    /**
     * Per-tab state from initTime: 0 ended, 1 running, 2 starts within three minutes, 3 starts
     * later.
     */
    private ArrayList<Integer> status;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_kill_list);
        initActionBar();
        init();
        // If no stored reminder belongs to a session that starts today, the whole reminder set is
        // removed once on start.
        clearSharedPreferenceOfRemand();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads the sessions, which rebuilds the tabs, the countdown
        // and the list.
        refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown stops while the screen is away; onResume's reload starts a new one.
        if (timer != null) {
            // The countdown stops while the screen is away; onResume's reload starts a new one.
            timer.cancel();
        }
    }

    @Override
    protected void initActionBar() {

        mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
        mUActionBar.setState(2, View.VISIBLE);
        mUActionBar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SecondKillListActivity.this.finish();
            }
        });
        mUActionBar.setTitle(getTitle().toString());
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void init() {
        mRecyclerView = (RecyclerView) findViewById(R.id.second_kill_list_recyclerView);
        mLinearLayoutTab1 = (LinearLayout) findViewById(R.id.second_kill_list_ll_01);
        mLinearLayoutTab2 = (LinearLayout) findViewById(R.id.second_kill_list_ll_02);
        mLinearLayoutTab3 = (LinearLayout) findViewById(R.id.second_kill_list_ll_03);
        mTvMsg = (IhaveuTextView) findViewById(R.id.second_kill_list_tv_msg);
        mTvTime = (IhaveuTextView) findViewById(R.id.second_kill_list_tv_time);
        mTvTime01 = (IhaveuTextView) findViewById(R.id.second_kill_list_tv_01);
        mTvTime02 = (IhaveuTextView) findViewById(R.id.second_kill_list_tv_02);
        mTvTime03 = (IhaveuTextView) findViewById(R.id.second_kill_list_tv_03);
        mTvStatus11 = (IhaveuTextView) findViewById(R.id.second_kill_list_tv_11);
        mTvStatus12 = (IhaveuTextView) findViewById(R.id.second_kill_list_tv_12);
        mTvStatus13 = (IhaveuTextView) findViewById(R.id.second_kill_list_tv_13);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.second_kill_list_swipeRefreshLayout);

        mLLs = new ArrayList<>();
        mLLs.add(mLinearLayoutTab1);
        mLLs.add(mLinearLayoutTab2);
        mLLs.add(mLinearLayoutTab3);

        mTvTimes = new ArrayList<>();
        mTvTimes.add(mTvTime01);
        mTvTimes.add(mTvTime02);
        mTvTimes.add(mTvTime03);

        mTvStatus = new ArrayList<>();
        mTvStatus.add(mTvStatus11);
        mTvStatus.add(mTvStatus12);
        mTvStatus.add(mTvStatus13);

        mLinearLayoutTab1.setOnClickListener(this);
        mLinearLayoutTab2.setOnClickListener(this);
        mLinearLayoutTab3.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);


        presenter = new SecondKillListPresenter(this);
        mLayoutManager = new LinearLayoutManager(this);
        currentHomeFalsfSale = new HomeFlasfSale();
        homeFlasfSales = new ArrayList<>();
        // First load of session data; the presenter calls setData when it arrives.
        presenter.getHomeData();

        // Whenever scrolling starts or stops, the first visible row is stored for the current tab,
        // so setSecondKillList can scroll back after the adapter is replaced.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                currentItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                itemPositions[currentPosition] = mLayoutManager.findFirstVisibleItemPosition();

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Called back when the session data has arrived. The order matters: the tabs and the selection
     * must be set before the current session is read, and the countdown needs firstSessionIndex
     * from initTimeStatus.
     */
    public void setData() {
        homeFlasfSales = presenter.getHomeFlasfSales();
        initTimeStatus();
        currentHomeFalsfSale = presenter.getCurrentHomeFlasSale();
        initTime();
        presenter.getProductSummaryData();
    }

    /**
     * 初始化最近三个时间段以及状态
     */
    private void initTimeStatus() {
        // Sessions are scanned in steps of three, treating them as groups of three. The first
        // group whose first session starts today supplies the tabs. Example: with 9 sessions and
        // today's group at index 3, the tabs show sessions 3, 4 and 5. With no match the last
        // three are used (index 6 for 9 sessions), so at least three sessions must be present.
        firstSessionIndex = -1;
        for(int k = 0; k < homeFlasfSales.size(); k += 3){
            if(UGTime.isSampleDays(homeFlasfSales.get(k).getStart_at())){
                firstSessionIndex = k;
                break;
            }

        }
        if(firstSessionIndex == -1){
            firstSessionIndex = homeFlasfSales.size() - 3;
        }
        // Only the first upcoming tab and the first running tab found in the loop may take the
        // highlight.
        boolean isAboutToBeginFirst = true;
        boolean isShoppingFirst = true;
        for (int i = 0; i < 3; i++) {
            IhaveuTextView tvTime = mTvTimes.get(i);
            IhaveuTextView tvStatus = mTvStatus.get(i);
            LinearLayout linearLayout = mLLs.get(i);
            HomeFlasfSale flasfSale = homeFlasfSales.get(firstSessionIndex + i);
            // The presenter's time is compared to each session's parsed start and end; an equal
            // start or end counts as running.
            long cTime = presenter.getCurrentTime();
            long sTime = UGTime.getLongTime(flasfSale.getStart_at(), false);
            long eTime = UGTime.getLongTime(flasfSale.getEnd_at(), false);
            tvTime.setText(getTime(flasfSale.getStart_at()));
            if (cTime < sTime) {
                tvStatus.setText("即将开始");
                //第一个不淡化
                if(i != 0){
                    if(!isSelect){
                        linearLayout.setBackgroundColor(Color.parseColor("#898B92"));
                    }

                }
                //这里处理一下没有正在进行中，没有选定设置第一个为红色
                if (isShopping != true && isAboutToBeginFirst == true && !isSelect) {
                    linearLayout.setBackgroundColor(Color.parseColor("#C70066"));
                    presenter.setCurrentHomeFlashfSale(firstSessionIndex+i);
                    currentPosition = i;
                    isAboutToBeginFirst = false;
                    isDefault = true;
                }

            } else if (cTime >= sTime && cTime <= eTime) {
                tvStatus.setText("抢购中");
                // The first running tab is highlighted and made current; any later running tab is
                // greyed.
                if(isShoppingFirst == true && !isSelect){
                    linearLayout.setBackgroundColor(Color.parseColor("#C70066"));
                    presenter.setCurrentHomeFlashfSale(firstSessionIndex+i);
                    currentPosition = i;
                    isShoppingFirst = false;
                    isDefault = true;
                }else if(!isSelect){
                    linearLayout.setBackgroundColor(Color.parseColor("#898B92"));
                }
                isShopping = true;
            } else if (cTime > eTime) {
                tvStatus.setText("已结束");
                if(!isSelect){
                    linearLayout.setBackgroundColor(Color.parseColor("#898B92"));
                }

            }
        }
        // Fallback when nothing is running or upcoming on a first load with no user choice, e.g.
        // all three sessions have ended: tab 1 is highlighted and the presenter is set to index 0.
        if(isShopping != true && isRefreshing != true && isDefault != true && !isSelect){
            presenter.setCurrentHomeFlashfSale(0);
            mLLs.get(0).setBackgroundColor(Color.parseColor("#C70066"));

        }
        // On a reload the tab the user was on is selected again, and clearing the flag keeps the
        // next plain load from doing so.
        if (isRefreshing) {
            presenter.setCurrentHomeFlashfSale(currentPosition + firstSessionIndex);
            mLLs.get(currentPosition).setBackgroundColor(Color.parseColor("#C70066"));
            isRefreshing = !isRefreshing;
        }
        // A launching bundle with start_at and end_at picks the tab whose session matches both
        // strings exactly. count limits this to the first load, and isSelect keeps the choice for
        // later loads. Tabs that do not match are greyed, so if none matches all three are grey.
        Bundle bundle = getIntent().getBundleExtra("KEY_BUNDLE");
        if(bundle != null  && count == 0){
            count ++;
            String startTime = bundle.getString("start_at");
            String endTime =  bundle.getString("end_at");
            if(!Util.isEmpty(startTime) && !Util.isEmpty(endTime)){
                for(int i = 0; i < 3; i++){
                    if(homeFlasfSales.get(firstSessionIndex+i).getStart_at().equals(startTime)
                            && homeFlasfSales.get(firstSessionIndex+i).getEnd_at().equals(endTime)){
                        mLLs.get(i).setBackgroundColor(Color.parseColor("#C70066"));
                        presenter.setCurrentHomeFlashfSale(firstSessionIndex+i);
                        currentPosition = i;
                        isSelect = true;
                    }else{
                        mLLs.get(i).setBackgroundColor(Color.parseColor("#898B92"));
                    }
                }
            }

        }

    }

    /**
     * 显示限时特惠商品列表
     *
     * @param productSummaries
     */
    public void setSecondKillList(final ArrayList<ProductSummary> productSummaries) {
        // Each product load replaces the adapter with a new one built from the session current at
        // that moment.
        mRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new SecondKillListAdapter(this, productSummaries, currentHomeFalsfSale, presenter);
        adapter.setOnItemClickListener(new SecondKillListAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Both the row and the "马上抢"/"抢光了" button open the product page with the product
                // id and the current session's start and end.
                ProductSummary productSummary = productSummaries.get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("productId", productSummary.getId());
                bundle.putString("start_at", currentHomeFalsfSale.getStart_at());
                bundle.putString("end_at", currentHomeFalsfSale.getEnd_at());
                ChangeActivity.changeActivity(SecondKillListActivity.this, bundle, SingleProductActivity.class);

            }
        });
        adapter.setOnButtonClickListener(new SecondKillListAdapter.MyButtonClickListener() {
            @Override
            public void onButtonClick(View view, int position) {
                ProductSummary productSummary = productSummaries.get(position);
                Button btn = (Button) view;
                // The action depends on the button's label. The reminder branches switch the
                // label, so the next tap undoes what this one did.
                String btnStr = btn.getText().toString();
                if (btnStr.equals("马上抢") || btnStr.equals("抢光了")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("productId", productSummary.getId());
                    bundle.putString("start_at", currentHomeFalsfSale.getStart_at());
                    bundle.putString("end_at", currentHomeFalsfSale.getEnd_at());
                    ChangeActivity.changeActivity(SecondKillListActivity.this, bundle, SingleProductActivity.class);

                } else if(btnStr.equals("提醒我")) {
                    Util.alert(SecondKillListActivity.this, "您已设置提醒,将于开场前3分钟提醒您!", null);
                    // Setting a reminder stores a flag keyed by the session start, schedules an
                    // alarm and adds the entry to the REMAND set; cancelling reverses the alarm
                    // and the set entry.
                    SharePreferenceUtil.putBoolean(currentHomeFalsfSale.getStart_at(), true, SecondKillListActivity.this);
                    AlertService.startAlarmService(SecondKillListActivity.this, productSummary.getId(), currentHomeFalsfSale.getStart_at(), currentHomeFalsfSale.getEnd_at());
                    SecondKillListActivity.this.save(position);
                    btn.setText("取消提醒");
                }else if(btnStr.equals("取消提醒")){
                    AlertService.cancelAlarmService(SecondKillListActivity.this, productSummary.getId(), currentHomeFalsfSale.getStart_at(), currentHomeFalsfSale.getEnd_at());
                    Util.alert(SecondKillListActivity.this, "您已取消提醒", null);
                    btn.setText("提醒我");
                    SecondKillListActivity.this.remove(position);
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        // Position 0 needs no scrolling, because a new list starts at the top.
        if (itemPositions[currentPosition] != 0)
            mRecyclerView.scrollToPosition(itemPositions[currentPosition]);
    }

    @Override
    public void onClick(View v) {
        // A tap fixes the user's choice, so later reloads do not replace it with the default tab.
        isSelect = true;
        currentItemPosition = 0;
        switch (v.getId()) {
            case R.id.second_kill_list_ll_01:
                presenter.setCurrentHomeFlashfSale(firstSessionIndex + 0);
                mLinearLayoutTab1.setBackgroundColor(Color.parseColor("#C70066"));
                mLinearLayoutTab2.setBackgroundColor(Color.parseColor("#898B92"));
                mLinearLayoutTab3.setBackgroundColor(Color.parseColor("#898B92"));
                currentPosition = 0;
                break;
            case R.id.second_kill_list_ll_02:
                presenter.setCurrentHomeFlashfSale(firstSessionIndex + 1);
                mLinearLayoutTab1.setBackgroundColor(Color.parseColor("#898B92"));
                mLinearLayoutTab2.setBackgroundColor(Color.parseColor("#C70066"));
                mLinearLayoutTab3.setBackgroundColor(Color.parseColor("#898B92"));
                currentPosition = 1;
                break;
            case R.id.second_kill_list_ll_03:
                presenter.setCurrentHomeFlashfSale(firstSessionIndex + 2);
                mLinearLayoutTab1.setBackgroundColor(Color.parseColor("#898B92"));
                mLinearLayoutTab2.setBackgroundColor(Color.parseColor("#898B92"));
                mLinearLayoutTab3.setBackgroundColor(Color.parseColor("#C70066"));
                currentPosition = 2;
                break;
        }
        // Reloading makes setData fetch the products of the newly chosen session.
        refreshData();
    }

    @Override
    public void onRefresh() {
        // The reload waits one second before it starts; the spinner is hidden when the reload is
        // requested, not when the data arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    private void refreshData() {
        // The flag is set before the request so that initTimeStatus, run from setData, reselects
        // currentPosition.
        isRefreshing = true;
        presenter.getHomeData();
        if (adapter != null) {
            // Until the new data arrives, the current adapter is only redrawn with what it already
            // holds.
            adapter.notifyDataSetChanged();
        }
    }

    public void initTime() {
        long cTime = presenter.getCurrentTime();
        times = new ArrayList<>();
        status = new ArrayList<>();
        // For each tab, the time left and a state code are computed. Example: at 09:58:30 before a
        // 10:00:00 start, time is 90000 ms, which is at most 180000, so the state is 2. An ended
        // session stores 0 and state 0 and clears the large time label.
        for (int i = 0; i < 3; i++) {
            HomeFlasfSale flasfSale = homeFlasfSales.get(firstSessionIndex + i);
            long sTime = UGTime.getLongTime(flasfSale.getStart_at(), false);
            long eTime = UGTime.getLongTime(flasfSale.getEnd_at(), false);
            long time = 0l;
            if (cTime >= sTime && cTime <= eTime) {
                time = UGTime.intervalMills(UGTime.getStringTime(cTime, false), flasfSale.getEnd_at());
                times.add(time);
                status.add(1);
            } else if (cTime < sTime) {
                time = UGTime.intervalMills(UGTime.getStringTime(cTime, false), flasfSale.getStart_at());
                times.add(time);
                if(time <= 3*60*1000){
                    status.add(2);
                }else{
                    status.add(3);
                }
            } else if (cTime > eTime) {
                mTvTime.setText("");
                times.add(time);
                status.add(0);
            }
        }

        // Cancelling the old timer keeps a single countdown running across reloads.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // With a duration of Long.MAX_VALUE the timer in practice ticks every second until
        // cancelled, so onFinish is not reached.
        timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                for (int i = 0; i < 3; i++) {
                    // time is the decremented value before clamping, while the stored value stops
                    // at 0. Example: 3000 becomes 2000, then 1000, then 0; that tick sees time ==
                    // 0. On the next tick time is -1000, so the zero case fires once per
                    // countdown, and never for ended sessions, which start at 0.
                    long time = times.get(i);
                    time -= 1000;
                    times.set(i, time < 0 ? 0 : times.get(i) - 1000);
                    // Only the selected tab drives the header message and the time text.
                    if(i == currentPosition){
                        if (status.get(i) == 1) {
                            mTvMsg.setText("距离本场结束还剩");
                            mTvTime.setText(UGTime.formatTime(times.get(i)));
                        } else if (status.get(i) == 3) {
                            mTvMsg.setText("距离本场开始");
                            mTvTime.setText(UGTime.formatTime(times.get(i)));
                        }else if(status.get(i) == 2){
                            mTvMsg.setText("距离本场开始");
                            mTvTime.setText(UGTime.formatTime(times.get(i)));
                        }else if(status.get(i) == 0){
                            mTvMsg.setText("本场已结束，下次赶早吧!");
                        }
                    }

                    // A session on any tab has just started or ended. The selection is fixed, the
                    // current session is set again and the data is reloaded after two seconds,
                    // which recomputes the states.
                    if (time == 0) {
                        STATUS = 1;
                        isSelect = true;
                        presenter.setCurrentHomeFlashfSale(currentPosition + firstSessionIndex);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshData();
                            }
                        }, 2000);
                    }
                    // An upcoming session has crossed the three-minute mark. Switching its state
                    // from 3 to 2 makes this happen only once; the adapter is told, and a reload
                    // follows after two seconds.
                    if(time <= 3*60*1000 && status.get(i) == 3){
                        status.set(i, 2);
                        if(adapter != null){
                            adapter.setStatus(false);
                        }
                        presenter.setCurrentHomeFlashfSale(currentPosition + firstSessionIndex);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshData();
                            }
                        }, 2000);
                    }
                }
            }

            @Override
            public void onFinish() {
                if(adapter != null){
                    adapter.setStatus(true);
                }
            }
        };
        timer.start();

    }

    /**
     * Returns the text between the first space and the last colon, without spaces. Example: "<day>
     * 10:00:00" gives "10:00". The input needs a space before its last colon, or substring throws.
     */
    public String getTime(String time) {

        return time.substring(time.indexOf(" "), time.lastIndexOf(":")).replace(" ", "");
    }

    /**
     * The entry's id comes from the current session's getIds() at the list position and is joined
     * with the session start and end by underscores.
     */
    public void save(int position){
        SharePreferenceUtil.putHashSet(REMAND,currentHomeFalsfSale.getIds().get(position) + "_" + currentHomeFalsfSale.getStart_at() + "_" + currentHomeFalsfSale.getEnd_at(), this);
    }

    /**
     * The first stored entry that contains the built string is removed. If none does, the built
     * string itself is passed on.
     */
    public void remove(int position){
        Set<String> result = SharePreferenceUtil.getHashSet(REMAND, this);
        String value = currentHomeFalsfSale.getIds().get(position) + "_" + currentHomeFalsfSale.getStart_at() + "_" + currentHomeFalsfSale.getEnd_at();
        for(String s : result){
            if(s.contains(value)){
                value = s;
                break;
            }

        }
        SharePreferenceUtil.removeValuesFromSet(REMAND, value, this);


    }

    /**
     * The second underscore-separated field of each entry is its session start. If no entry starts
     * today, or the set is empty, the whole set is removed.
     */
    public void clearSharedPreferenceOfRemand(){
        Set<String> result = SharePreferenceUtil.getHashSet(REMAND, this);
        boolean flag = false;
        for(String s : result){
            if(UGTime.isSampleDays(s.split("_")[1])){
                flag = true;
                break;
            }
        }
        if(!flag){
           SharePreferenceUtil.remove(REMAND, this);
        }
    }


}
