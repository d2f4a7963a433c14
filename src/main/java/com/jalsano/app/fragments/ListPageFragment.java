/*
 * Shows a paged grid of products received as JSON pages from a ListPagePresenter, which calls back
 * into the render methods of this fragment. On view creation it builds request parameters from one
 * of two sources and asks for the first page. The first source is a saved URL, used when the
 * KEY_SHAIXAN argument is "true"; the second is the filter items plus the order/sort pair.
 * Reaching the end of the grid asks for the next page, but only while hasMore is true and no page
 * is in flight. renderProduct appends each page to the adapter of the current view mode and clears
 * the in-flight flag. The view mode (two columns or one) is kept in shared preferences and
 * switched by the checkbox; the sort spinner reloads from page one, and an empty result replaces
 * the holder with a RecommendFragment.
 */
package com.jalsano.app.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.jalsano.app.R;
import com.jalsano.app.activities.ListPageActivity;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.adapters.ListPageDataAdapter;
import com.jalsano.app.adapters.ListPageSingleAdapter;
import com.jalsano.app.adapters.SortSpinnerAdapter;
import com.jalsano.app.data.ScreenSave;
import com.jalsano.app.helpers.AnimationHelper;
import com.jalsano.app.helpers.FilterManager;
import com.jalsano.app.interfaces.IListPageFragment;
import com.jalsano.app.models.SortItem;
import com.jalsano.app.mvpmodels.FilterItem;
import com.jalsano.app.network.VolleyParams;
import com.jalsano.app.presenter.ListPagePresenter;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureAnim;
import com.jalsano.app.widget.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment for each page
 */
@SuppressLint("ValidFragment")
public class ListPageFragment extends BaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, IListPageFragment, AdapterView.OnItemSelectedListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Grid that shows the products; a loading footer is added to it in initFooterView.
     */
    protected GridViewWithHeaderAndFooter mGridView;

    /**
     * Created in onViewCreated; its loadData and loadProduct results come back through
     * renderProduct, renderEmpty, setCurrentParams and related callbacks.
     */
    protected ListPagePresenter mPresenter;

    /**
     * First built at once from the arguments, then replaced by the asynchronous createFilterItem
     * callback; its params join every sorted reload.
     */
    protected ArrayList<FilterItem> mSelectedFilterItems;

    protected View mFilterEmptyView;

    /**
     * Products behind the grid positions, read by getItemProductId and reused when the view mode
     * switches; set to null by renderEmpty.
     */
    protected JSONArray mProductJsonArray;

    /**
     * Parameters of the current sort, rebuilt from order/sort or taken from the chosen SortItem.
     */
    private VolleyParams mSortParams;

    /**
     * Two-column adapter; null means the next rendered page builds a new adapter instead of
     * appending.
     */
    protected ListPageDataAdapter mSmallPicAdapter;

    /**
     * One-column adapter, with the same null rule as mSmallPicAdapter.
     */
    protected ListPageDataAdapter mBigPicAdapter;

    private ImageButton mFilterButton;

    private Spinner mSortSpinner;

    /**
     * Checked means the one-column mode; setPageToDefault reads it to decide which adapter to
     * drop.
     */
    protected CheckBox mBSModeCheckBox;
    
    private View mButtonHolder;

    private View mFooterLoading;

    private SortSpinnerAdapter mSpinnerAdapter;

    private ArrayList<SortItem> mSortItems;

    /**
     * Value stored for the two-column mode, and the default returned by readMode.
     */
    private final int VIEW_MODE_NORMAL = 273;

    /**
     * Value stored for the one-column mode.
     */
    private final int VIEW_MODE_BIG = 272;
    
    private final String MODE_FILE_NAME = "list_page_mode";

    private final String S_MODE = "list_mode";

    private String mFacet = "";

    /**
     * Set by the presenter through setCurrentParams; onScroll sends it again for each further
     * page.
     */
    private VolleyParams mCurrentParams;

    private View mLoading;

    /**
     * Parameters built from the fragment arguments; the base of each request in the filter path
     * and in sort reloads.
     */
    private VolleyParams mDefaultParams;

    /**
     * 是否沒有商品資料
     */
    private boolean isEmpty = false;

    public static String R_FILTER_PARAMS = "filter_result_data";

    public static int R_FILTER = 17;

    /**
     * 排序選取次數, 用來略過初始化時的選取
     */
    private int mSortCount = -1;

    /**
     * 目前收到的回應頁數
     */
    private int mPage = 1;

    /**
     * 每次請求的資料量
     */
    private final int mPerpage = 20;

    /**
     * 是否還有下一頁, 來判斷是否要請求更多資料
     */
    private boolean hasMore = true;

    /**
     * 是否正在讀取下一頁
     */
    private boolean isLoadingNextPage = true;
    
    /**
     * Key of the sort pair that is added to the request parameters; restored from saved state.
     */
    private String order;

    /**
     * Value paired with order.
     */
    private String sort;
    
    /**
     * First visible position from the last onScroll, restored after a view-mode switch.
     */
    private int ListPos;
    
    /**
     * Used when the system rebuilds the fragment; order and sort then come back from the saved
     * state.
     */
    public ListPageFragment() {
    }

    public ListPageFragment(String order, String sort) {
        super();
        this.order = order;
        this.sort = sort;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the attach decision stays with the fragment manager.
        return inflater.inflate(R.layout.listpage_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment the system rebuilt through the no-argument constructor takes its sort back.
        if (savedInstanceState != null) {
            order = savedInstanceState.getString("order");
            sort = savedInstanceState.getString("sort");
        }
        // Must not be null, because the next lines read from it directly.
        Bundle arguments = getArguments();
        /**
         * 得到上一页面的篩選参数
         */
        Log.d("ListPageFragment", "arguments = " + arguments);
        isShaixuan = arguments.getString(KEY_SHAIXAN);
        mDefaultParams = FilterManager.createVolleyParams(arguments, false);
        mSelectedFilterItems = FilterManager.createFilterItem(arguments);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Horizontal spacing is 6% of the screen width, truncated: a 1080 px wide screen gives
        // 64.8, so 64.
        int width = wm.getDefaultDisplay().getWidth();
        int hWidth = (int) (width * 0.06);
        mGridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.list_page_gridview);
        mFilterEmptyView = view.findViewById(R.id.filter_empty_view);
        mLoading = view.findViewById(R.id.loading_request);
        mGridView.setOnScrollListener(this);
        mGridView.setHorizontalSpacing(hWidth);
        mGridView.setOnItemClickListener(this);
        // The footer exists from here on, so showFooterLoading and hideFooterLoading always have a
        // view to toggle.
        initFooterView();
        // The presenter is created only after the views are found, since its callbacks touch
        // mLoading and the grid.
        mPresenter = createPresenter();

        // Stays visible until renderProduct or renderEmpty hides it.
        showLoading();
        // 判断是从分类还是从搜索中来
        if (isShaixuan != null && isShaixuan.equals("true")) {
            // 之前有搜索过的
            arguments.putString(order, sort);
            VolleyParams params = new VolleyParams();
            Log.d("ListPageFragment", "arg = " + arguments.toString());
            String mUrl = ScreenSave.getInstance().getUrl(arguments);
            Log.d("ListPageFragment", "url = "+mUrl);
            // Splits the saved query into pairs; "a=1&&b=" gives (a, "1") and (b, ""), and the
            // empty middle part is skipped.
            String [] parts = mUrl.split("&");
            for (int i = 0; i < parts.length; i++) {
                if(parts[i].length()>0){
                    // The -1 limit keeps a trailing empty value, so "b=" still yields two
                    // elements.
                    String[] pair = parts[i].split("=", -1);
                    params.add(pair[0], pair[1]);
                    Log.d("ListPageFragment", "item = "+pair[0]+"\nvalue = "+pair[1]);
                }
            }
            // The sort pair is added after the saved pairs.
            params.add(order, sort);
            mPresenter.loadData(params,arguments, mPage, mPerpage);
            // 设置过后可能以后还要用到,就把sort移除
            arguments.remove(order);
        } else {
            // Filter path: filter items are built asynchronously, their info is loaded next, and
            // only then are products requested.
            FilterManager.createFilterItem(arguments, new FilterManager.ICreateFilterItems() {

                @Override
                public void onCreateSuccess(ArrayList<FilterItem> filterItems) {
                    mSelectedFilterItems = filterItems;
                    mPresenter.loadSelectedFilterItem(mSelectedFilterItems,
                            new ListPagePresenter.IOnFilterItemInfoLoaded() {

                                @Override
                                public void onSuccess(ArrayList<FilterItem> filterItem) {
                                    // The merge order is defaults, then sort, then selected
                                    // filters.
                                    mSortParams = new VolleyParams();
                                    mSortParams.put(order, sort);
                                    VolleyParams params = new VolleyParams();
                                    params.contact(mDefaultParams);
                                    params.contact(mSortParams);
                                    params.contact(FilterManager
                                            .createVolleyParams(mSelectedFilterItems));
                                    mPresenter.loadData(params,arguments, mPage, mPerpage);
                                }

                                @Override
                                public void onError(String msg) {
                                    // the names stay unchanged; the products are loaded all the same
                                    onSuccess(mSelectedFilterItems);
                                }
                            });
                }

            });
        }
        AnimationHelper.setLayoutAnimation(mGridView);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a fragment rebuilt through the no-argument constructor recover its sort pair in
        // onViewCreated.
        outState.putString("order", order);
        outState.putString("sort", sort);
    }

    private void initFooterView() {
        mFooterLoading = LayoutInflater.from(getActivity()).inflate(R.layout.list_page_footer, null);
        mGridView.addFooterView(mFooterLoading);
    }

    /**
     * Argument key; the value "true" picks the saved-URL path in onViewCreated.
     */
    public static final String KEY_SHAIXAN = "key_shaixuan";
    
    /**
     * Overwritten from the arguments in onViewCreated and may become null, which the check there
     * allows for.
     */
    private String isShaixuan = "false";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the hosting activity and plays the left-to-right transition.
                getActivity().finish();
                MeasureAnim.fromLeftToRight(getActivity());
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        /**
         * 获得每次显示的第一个位置
         */
        ListPos = firstVisibleItem;
        // The total count includes the footer. For example, first 30, visible 10 and total 40 give
        // lastItem 40 ≥ 40, so the next page is requested. isLoadingNextPage starts true, so
        // nothing is requested before the first page is rendered.
        if (mFooterLoading != null && hasMore) {
            int lastItem = firstVisibleItem + visibleItemCount;
            if (lastItem >= totalItemCount) {
                if (!isLoadingNextPage) {
                    isLoadingNextPage = true;
                    // 有下一页可下的，并且还没有请求
                    mPresenter.loadProduct(mCurrentParams, ++mPage, mPerpage);
                    showFooterLoading();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public String getItemProductId(int position) {
        // Falls back to "0" when the JSON lookup fails; onItemClick turns it into an int.
        String id = "0";
        try {
            id = mProductJsonArray.getJSONObject(position).getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public void setCustomContentView() {

    }

    /**
     * The stored view mode picks the column count and which adapter receives the page.
     */
    @Override
    public void renderProduct(JSONArray asyncBeans) {
        // This is only the newly received page for now. When an adapter already exists, it is
        // replaced below by the adapter's full list, so item positions in getItemProductId match
        // the grid. An empty page keeps the products loaded so far.
        if (asyncBeans.length() > 0) {
            mProductJsonArray = asyncBeans;
        }
        hideLoading();
        if (asyncBeans.length() > 0) {
            // 画 gridview
            if (readMode() == VIEW_MODE_NORMAL) {
                if (mGridView.getNumColumns() != 2) {
                    mGridView.setNumColumns(2);
                }
                if (mSmallPicAdapter == null) {
                    mSmallPicAdapter = new ListPageDataAdapter(getActivity(), asyncBeans);
                    mGridView.setAdapter(mSmallPicAdapter);
                } else {
                    mSmallPicAdapter.appendData(asyncBeans);
                    this.mProductJsonArray = mSmallPicAdapter.getAllData();
                }
            } else {
                if (mGridView.getNumColumns() != 1) {
                    mGridView.setNumColumns(1);
                }
                if (mBigPicAdapter == null) {
                    mBigPicAdapter = new ListPageSingleAdapter(getActivity(), asyncBeans);
                    mGridView.setAdapter(mBigPicAdapter);
                } else {
                    mBigPicAdapter.appendData(asyncBeans);
                    this.mProductJsonArray = mBigPicAdapter.getAllData();
                }
            }
        }

        // A page shorter than 20 items ends paging: a page of 20 keeps hasMore, while 13 or 0
        // stops it and hides the footer.
        if (asyncBeans.length() < this.mPerpage) {
            setHasMore(false);
            hideFooterLoading();
        }
        // Clears the in-flight flag so onScroll may request the next page.
        isLoadingNextPage = false;
        // Set only after a render, so the empty view does not appear before the first response.
        mGridView.setEmptyView(mFilterEmptyView);
    }

    /**
     * The listener is attached after the adapter; the resulting initial selection is the one that
     * mSortCount skips in onItemSelected.
     */
    @Override
    public void renderSortItems(ArrayList<SortItem> items) {
        mSortItems = items;
        mSpinnerAdapter = new SortSpinnerAdapter(getActivity(), items);
        mSortSpinner.setAdapter(mSpinnerAdapter);
        mSortSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void renderFilterEmpty() {

    }

    @Override
    public ListPagePresenter createPresenter() {
        return new ListPagePresenter(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The grid wraps the adapter in a HeaderViewGridAdapter, so notifying the wrapper redraws
        // the items when the fragment starts again.
        if (mGridView != null && mGridView.getAdapter() != null)
            ((GridViewWithHeaderAndFooter.HeaderViewGridAdapter) mGridView.getAdapter())
                    .notifyDataSetChanged();

    }

    @Override
    public void showLoading() {
        // Request spinner covering the grid.
        mLoading.setVisibility(View.VISIBLE);
    }

	@Override
	public void showInVisibalLoading() {
		
	}

    @Override
    public void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Stops paging and clears the products. It hides the activity's radio group if that activity
     * is set, then swaps the holder for a RecommendFragment.
     */
    @Override
    public void renderEmpty() {
        if (null != ListPageActivity.mActivity) {
            ListPageActivity.mActivity.mRadioGroup.setVisibility(View.GONE);
        }
        hideLoading();
        hideFooterLoading();
        isLoadingNextPage = false;
        setHasMore(false);
        mProductJsonArray = null;
        Log.d("ListPageFragment", "if...");
        isEmpty = true;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        RecommendFragment recommendFragment = new RecommendFragment();
        transaction.replace(getEmptyHolderId(), recommendFragment);
        transaction.commit();
    }

    @Override
    public void renderEmpty(JSONArray obj) {

    }

    @Override
    public void renderFilterData(String filterData) {
        // Kept as raw text; nothing else in this fragment reads it.
        mFacet = filterData;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        /**
         * 由于从listpage开始时会初始化Fragment,导致spinner =0
         */
        mSortCount++;
        // mSortCount starts at -1, so the first call becomes 0 and is ignored, and the second call
        // (1) reloads. Any exception is printed and swallowed.
        if (mSortCount > 0) {
            try {
                // Resets to page 1 and drops the current mode's adapter, so the next renderProduct
                // builds a fresh adapter instead of appending.
                setPageToDefault();
                mSortParams = mSortItems.get(position).getParams();
                // 首先取得已经设置过的过滤条件
                VolleyParams params = new VolleyParams();
                params.contact(mDefaultParams);
                params.contact(mSortParams);
                params.contact(FilterManager.createVolleyParams(mSelectedFilterItems));
                // Goes through loadProduct without the fragment arguments, starting again at page
                // 1.
                mPresenter.loadProduct(params, mPage, mPerpage);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void showTitle(String SearchText) {
    }

    @Override
    public int getEmptyHolderId() {
        return R.id.list_page_holder;
    }

    @Override
    public void setCurrentParams(VolleyParams params) {
        // Kept so that onScroll can request further pages with the same parameters.
        this.mCurrentParams = params;
    }

    @Override
    public void showFooterLoading() {
        mFooterLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFooterLoading() {
        mFooterLoading.setVisibility(View.GONE);
    }

    @Override
    public void setPageToDefault() {
        mPage = 1;
        hasMore = true;
        // Only the adapter of the mode shown by the checkbox is dropped.
        if (mBSModeCheckBox.isChecked()) {
            mBigPicAdapter = null;
        } else {
            mSmallPicAdapter = null;
        }
    }

    @Override
    public int getCurrentPage() {
        return mPage;
    }

    @Override
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves the mode first, so later renderProduct calls read the new mode. It then rebuilds
        // the adapter from the loaded products and scrolls back to ListPos.
        if(!isChecked){
            //S-mode
            saveMode(VIEW_MODE_NORMAL);
            mGridView.setNumColumns(2);
            mSmallPicAdapter = new ListPageDataAdapter(getActivity(), mProductJsonArray);
            mGridView.setAdapter(mSmallPicAdapter);
            mGridView.setSelection(ListPos);
        }else{
            saveMode(VIEW_MODE_BIG);
            // B-mode
            mGridView.setNumColumns(1);
            mBigPicAdapter = new ListPageSingleAdapter(getActivity(), mProductJsonArray);
            mGridView.setAdapter(mBigPicAdapter);
            mGridView.setSelection(ListPos);
        }
        
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes mProductJsonArray, which renderProduct keeps as the adapter's full
        // list.
        String sendId = getItemProductId(position);
        Bundle data = new Bundle();
        // Sends the id as an int under "productId"; a failed lookup sends 0.
        data.putInt("productId", Integer.valueOf(sendId));
        ChangeActivity.changeActivity(getActivity(), data, SingleProductActivity.class);
    }
    
    private void saveMode(int mode) {
        SharedPreferences sp = getActivity().getSharedPreferences(MODE_FILE_NAME,
                getActivity().MODE_MULTI_PROCESS);
        sp.edit().putInt(S_MODE, mode).commit();
    }

    private int readMode() {
        SharedPreferences sp = getActivity().getSharedPreferences(MODE_FILE_NAME,
                getActivity().MODE_MULTI_PROCESS);
        // Returns the two-column value when nothing has been saved; it is read again on every
        // renderProduct.
        return sp.getInt(S_MODE, VIEW_MODE_NORMAL);
    }
    
}
