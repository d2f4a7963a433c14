/*
 * Shows the home screen: a rotating banner, four shortcut tiles, a themes list and a search
 * button, with pull-to-refresh. On creation it builds a FragmentHomePresenter from this fragment
 * and asks it for home and session data. setBanner and setThemesList are the public entry points
 * that fill the banner and list, and both use views bound in onViewCreated. Taps go through
 * ChangeActivity to other screens, mostly with a Bundle that DeepLink parses from a link string.
 * The custom scroll view's position decides whether pull-to-refresh is enabled.
 */
package com.jalsano.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.jalsano.app.R;
import com.jalsano.app.activities.GiftActivity;
import com.jalsano.app.activities.ListPageActivity;
import com.jalsano.app.activities.OffOnlineActivity;
import com.jalsano.app.activities.SeachActivity;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.adapters.HomeThemeAdapter;
import com.jalsano.app.base.DeepLink;
import com.jalsano.app.data.HomeThemes;
import com.jalsano.app.helpers.HomeBannerHolder;
import com.jalsano.app.interfaces.ScrollViewListener;
import com.jalsano.app.mvpmodels.HomeSlide;
import com.jalsano.app.presenter.FragmentHomePresenter;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Log;
import com.jalsano.app.widget.GaoScrollView;

import java.util.ArrayList;

public class FragmentHome extends BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,ScrollViewListener{
   private String TAG = "FragmentHome";
   private ConvenientBanner mBanner;
   private LinearLayout mGift;
   private LinearLayout mOverSea;
   private LinearLayout mNew;
   private LinearLayout mStore;
   private GaoScrollView mScrollView;
   private SwipeRefreshLayout mRefreshLayout;
   private ImageView searchBtn;
   private TextView botomText1;
   private RecyclerView mRecyclerView;

   private FragmentHomePresenter mPresenter;
   /**
    * The activity is taken once in onCreate and reused as the Context for navigation, banner
    * clicks and the list adapter.
    */
   private Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mPresenter = new FragmentHomePresenter(this);
        // Data is requested here, before any view exists, so the request starts as soon as the
        // fragment is created. Results can only be drawn once onViewCreated has bound mBanner and
        // mRecyclerView.
        refreshFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's layout_* attributes are not
        // resolved against container.
        return inflater.inflate(R.layout.fragment_home,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showRequestLoading();

        mBanner = (ConvenientBanner)view.findViewById(R.id.banner);
        mGift = (LinearLayout)view.findViewById(R.id.giftLayout);
        mOverSea = (LinearLayout)view.findViewById(R.id.overSeaLayout);
        mNew = (LinearLayout)view.findViewById(R.id.newLayout);
        mStore = (LinearLayout)view.findViewById(R.id.storeLayout);
        mScrollView = (GaoScrollView)view.findViewById(R.id.scroll_container);
        mScrollView.setScrollViewListener(this);

        mGift.setOnClickListener(this);
        mOverSea.setOnClickListener(this);
        mNew.setOnClickListener(this);
        mStore.setOnClickListener(this);
        mRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays up for a fixed 2000 ms before data is requested again and the
                // spinner is hidden. Handler() binds to the calling thread's looper, so run
                // executes on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshFragment();
                        mRefreshLayout.setRefreshing(false);
                    }
                },2000);

            }
        });
        searchBtn = (ImageView)view.findViewById(R.id.search_btn);

        mRecyclerView = (RecyclerView)view.findViewById(R.id.recyleView);
        // This listener only logs the scroll deltas and does not change the list.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d(TAG,"dx = "+dx+" dy = "+dy);
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeActivity.changeActivity(getActivity(),null, SeachActivity.class);
            }
        });

        botomText1 = (TextView)view.findViewById(R.id.text_1);
    }

    /**
     * Both requests fire on every call. It is called from onCreate and from the delayed
     * pull-to-refresh.
     */
    private void refreshFragment(){
        mPresenter.getHomeData();
        mPresenter.getSessionData();
    }


    /**
     * Sizes the banner to exactly w by h and builds one page per slide through HomeBannerHolder.
     * It sets the two indicator drawables and starts auto-paging every 3000 ms.
     */
    public void setBanner(final ArrayList<HomeSlide> slides,int w,int h){
        mBanner.setLayoutParams(new LinearLayout.LayoutParams(w,h));
        mBanner.setPages(new CBViewHolderCreator<HomeBannerHolder>() {
            @Override
            public HomeBannerHolder createHolder() {
                return new HomeBannerHolder();
            }
        },slides).
                setPageIndicator(new int[]{R.drawable.zhishiqi_xiaobaidian,R.drawable.zhishiqi_xiaohongdian}).
                        setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // position indexes slides, the same list given to setPages. The
                                // slide URL is parsed as a deep link: a single-product link opens
                                // SingleProductActivity, a list-page link opens ListPageActivity,
                                // and any other link does nothing.
                                Bundle bundle = DeepLink.parseDeepLinkStrToBundle(slides.get(position).getUrl());
                                Log.d(TAG,"bundle = "+bundle);
                                if(DeepLink.isSingleProduct(bundle)){
                                    ChangeActivity.changeActivity(mContext,bundle, SingleProductActivity.class);
                                }else if(DeepLink.isListPage(bundle)){
                                    ChangeActivity.changeActivity(mContext,bundle, ListPageActivity.class);
                                }
                            }
                        }).
                        startTurning(3000);
    }

    /**
     * Each call installs a fresh LinearLayoutManager and HomeThemeAdapter, replacing any previous
     * list. currentTime and this fragment are passed through to the adapter.
     */
    public void setThemesList(ArrayList<HomeThemes> datas, String currentTime){
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        HomeThemeAdapter adapter = new HomeThemeAdapter(mContext,datas,currentTime,this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Handles the four tiles registered in onViewCreated. The overseas and new tiles open
        // ListPageActivity with a bundle parsed from a fixed link string, and the gift and store
        // tiles open their screens with no extras.
        switch (view.getId()){
            case R.id.giftLayout:
                ChangeActivity.changeActivity(mContext,null, GiftActivity.class);
                break;
            case R.id.overSeaLayout:
                String deeplink = "keyword=闪购";
                Bundle bundle = DeepLink.parseDeepLinkStrToBundle(deeplink);
                ChangeActivity.changeActivity(mContext,bundle, ListPageActivity.class);
                break;
            case R.id.newLayout:
                // This goes through the same DeepLink parsing as banner URLs, so the list page
                // receives it just as it would a banner link.
                String deeplinkNew = "arrivedAt=15&title=上新";
                Bundle bundleNew = DeepLink.parseDeepLinkStrToBundle(deeplinkNew);
                ChangeActivity.changeActivity(mContext,bundleNew, ListPageActivity.class);
                break;
            case R.id.storeLayout:
                ChangeActivity.changeActivity(mContext,null, OffOnlineActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {

    }
    public void hideRefresh(){
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // pull-to-refresh is only allowed while the scroll view is at the top
    @Override
    public void onScrollChanged(GaoScrollView scrollView, int x, int y, int oldx, int oldy) {
        // With y = 0 or 1 refresh is enabled. From y = 2 onward it is disabled, so a downward
        // swipe scrolls the content back up instead of reloading.
        if(y<2){
            mRefreshLayout.setEnabled(true);
        }else{
            mRefreshLayout.setEnabled(false);
        }
    }
}
