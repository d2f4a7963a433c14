/*
 * Shows a product grid whose items come from ListPagePresenter. onViewCreated builds request
 * parameters from the fragment arguments and asks the presenter for the first page of up to 99
 * items. Those parameters are either defaults plus sort plus selected filters, or pairs parsed
 * from a saved URL when key_shaixuan is "true". The presenter calls back into renderProduct,
 * renderEmpty, renderSortItems and the loading methods through IListPageFragment. Items show two
 * per row or one per row; that mode is kept in SharedPreferences and read on every render, and
 * tapping an item opens SingleProductActivity with its id.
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.jalsano.app.R;
import com.jalsano.app.activities.BrandDetailsActivity;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.activities.SpecialListPageActivity;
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
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.widget.UnScrollGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its own mLoading view, the fragment reaches into the static mActivity of
 * SpecialListPageActivity and BrandDetailsActivity to show or hide their loading view and radio
 * group, so what it shows depends on which of these activities is live.
 */
@SuppressLint("ValidFragment")
public class SpecialListPageFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        IListPageFragment, AdapterView.OnItemSelectedListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    public static String R_FILTER_PARAMS = "filter_result_data";
    public static int R_FILTER = 0x11;
    private View mLoading;
    private int ListPos;
    /**
     * mDefaultParams comes from the arguments and mSortParams holds only the current sort; every
     * request merges them with the filter params afresh.
     */
    private VolleyParams mSortParams, mDefaultParams,mCurrentParams;
    protected UnScrollGridView mGridView;
    private Spinner mSortSpinner;
    private ArrayList<SortItem> mSortItems;
    private SortSpinnerAdapter mSpinnerAdapter;
    protected ListPageDataAdapter mBigPicAdapter;
    protected ListPageDataAdapter mSmallPicAdapter;
    private ImageButton mFilterButton;
    protected CheckBox mBSModeCheckBox;
    protected ListPagePresenter mPresenter;
    protected JSONArray mProductJsonArray;
    protected ArrayList<FilterItem> mSelectedFilterItems;
    protected View mFilterEmptyView;
    /**
     * Values stored for the list mode; renderProduct treats anything other than VIEW_MODE_NORMAL
     * as one item per row.
     */
    private final int VIEW_MODE_NORMAL = 0x111;
    private final int VIEW_MODE_BIG = 0x110;
    private final String MODE_FILE_NAME = "list_page_mode";
    private final String S_MODE = "list_mode";
    /**
     * Starts at -1 so the first onItemSelected, which a Spinner fires for its initial selection
     * after the adapter is set, only brings it to 0 and triggers no reload.
     */
    private int mSortCount = -1;
    private int mPage = 1;
    /**
     * Page size sent with every request; a response shorter than this marks the last page.
     */
    private final int mPerpage = 99;
    private boolean hasMore = true;
    private String mFacet = "";
    private boolean isEmpty = false;
    private String order, sort;

    private boolean isLoadingNextPage = true;// 当前是否处于加载下一页状态
    /**
     * Only the exact string "true" chooses the saved-URL path in onViewCreated; null or any other
     * value takes the filter path.
     */
    private String isShaixuan = "false";
    private int scrollHeight;
    private View mButtonHolder;
    /**
     * Android rebuilds fragments through the no-argument constructor; the sort and the height come
     * back from the saved state. "ValidFragment" is suppressed above for the other constructor.
     */
    public SpecialListPageFragment() {
    }

    /**
     * order and sort form one request parameter, order as the key and sort as the value;
     * scrollHeight sizes the loading view.
     */
    public SpecialListPageFragment(String order, String sort, int scrollHeight) {
        this.order = order;
        this.sort = sort;
        this.scrollHeight = scrollHeight;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.listpage_fragment_s, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved values win over the fields, because after recreation the no-argument constructor
        // left them null and zero.
        if (savedInstanceState != null) {
            order = savedInstanceState.getString("order");
            sort = savedInstanceState.getString("sort");
            scrollHeight = savedInstanceState.getInt("scrollHeight");
        }
        // Arguments are required: bundle is dereferenced at once, and both the default params and
        // the initial filter list come from it.
        final Bundle bundle = getArguments();
        Log.d("SpecialListPageFragment", "bundle = " + bundle.toString());
        isShaixuan = bundle.getString("key_shaixuan");
        mDefaultParams = FilterManager.createVolleyParams(bundle, false);
        mSelectedFilterItems = FilterManager.createFilterItem(bundle);
        mGridView = (UnScrollGridView) view.findViewById(R.id.list_page_gridview);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The gap between columns is 6% of the display width, e.g. a 1080 px display gives (int)
        // 64.8 = 64 px.
        int hWidth = (int) (width * 0.06);
        mGridView.setHorizontalSpacing(hWidth);
        mFilterEmptyView = view.findViewById(R.id.filter_empty_view);
        mLoading = view.findViewById(R.id.loading_request);
        // scrollHeight is capped at 420 before 110 is added, so the loading view is at most
        // dip2px(530) tall; e.g. 300 gives dip2px(410).
        if (scrollHeight > 420){
            scrollHeight = 420;
        }
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, MeasureUtil.dip2px(scrollHeight + 110));
        mLoading.setLayoutParams(p);
        Log.d("BaseFragment", "height = " + (scrollHeight + 110));
        mGridView.setOnItemClickListener(this);
        mPresenter = createPresenter();
        // The host activity's indicator is used when SpecialListPageActivity.mActivity is set;
        // otherwise this fragment's mLoading is shown, but only if BrandDetailsActivity.mActivity
        // is set; with neither, nothing is shown.
        if (SpecialListPageActivity.mActivity != null){
            SpecialListPageActivity.mActivity.mloading.setVisibility(View.VISIBLE);
        }else if (BrandDetailsActivity.mActivity != null){
            showLoading();
        }
        // Filter path: the filter items are built asynchronously and their details loaded through
        // the presenter; only then is the first page requested, so the request carries the
        // resolved filters.
        if (isShaixuan == null || !isShaixuan.equals("true")){
            FilterManager.createFilterItem(bundle, new FilterManager.ICreateFilterItems() {
                @Override
                public void onCreateSuccess(ArrayList<FilterItem> filterItems) {
                    mSelectedFilterItems = filterItems;
                    mPresenter.loadSelectedFilterItem(mSelectedFilterItems,
                            new ListPagePresenter.IOnFilterItemInfoLoaded() {

                                @Override
                                public void onSuccess(
                                        ArrayList<FilterItem> filterItem) {
                                    // Params are merged with contact in a fixed order: defaults,
                                    // then the single order=sort pair, then the selected filters.
                                    mSortParams = new VolleyParams();
                                    mSortParams.put(order, sort);
                                    VolleyParams params = new VolleyParams();
                                     params.contact(mDefaultParams);
                                    params.contact(mSortParams);
                                    params.contact(FilterManager
                                            .createVolleyParams(mSelectedFilterItems));
                                    mPresenter.loadData(params, bundle, mPage,
                                            mPerpage);
                                }

                                @Override
                                public void onError(String msg) {
                                    // the names stay unchanged; the products are loaded all the same
                                    onSuccess(mSelectedFilterItems);
                                }
                            });
                }
            });
        } else {
            // URL path: the sort pair is put into the arguments before ScreenSave builds the URL
            // from them, and is added once more to the parsed params below.
            bundle.putString(order, sort);
            VolleyParams params = new VolleyParams();
            String mUrl = ScreenSave.getInstance().getUrl(bundle);
            Log.d("ListPageFragment", "url = " + mUrl);
            // The saved URL is read as an a=b&c=d string; empty pieces, such as one after a
            // trailing "&", are skipped.
            String[] parts = mUrl.split("&");
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].length() > 0){
                    // Each pair is split on "=" and pair[1] is read directly, so a piece with no
                    // "=" throws ArrayIndexOutOfBoundsException; anything after a second "=" in a
                    // value is dropped.
                    String[] pair = parts[i].split("=", -1);
                    params.add(pair[0],pair[1]);
                    Log.d("ListPageFragment", "item = " + pair[0] + "\n" + "value = " + pair[1]);
                }
            }
            params.add(order,sort);
            mPresenter.loadData(params, bundle, mPage, mPerpage);
        }

        AnimationHelper.setLayoutAnimation(mGridView);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three values are the only state restored in onViewCreated; everything else is
        // rebuilt from the arguments.
        outState.putString("order", order);
        outState.putString("sort", sort);
        outState.putInt("scrollHeight", scrollHeight);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the host activity and then plays a left-to-right transition on it.
                getActivity().finish();
                MeasureAnim.fromLeftToRight(getActivity());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getItemProductId(int position) {
        JSONObject product;
        String sendId = "";
        try {
            // Reads the "id" string of the product at position in the array last stored by
            // renderProduct; a missing item or key gives "0".
            product = mProductJsonArray.getJSONObject(position);
            sendId = product.getString("id");

        } catch (JSONException e) {
            e.printStackTrace();
            sendId = "0";
        }
        return sendId;
    }

    @Override
    public void setCustomContentView() {

    }

    @Override
    public void renderProduct(final JSONArray asyncBeans) {
        // An empty batch leaves the products already held in place.
        if (asyncBeans.length() > 0) {
            mProductJsonArray = asyncBeans;
        }
        if (SpecialListPageActivity.mActivity != null){
            SpecialListPageActivity.mActivity.mloading.setVisibility(View.GONE);
        }else{
            hideLoading();
        }
        if (asyncBeans.length() > 0){
            // The mode is read from SharedPreferences on each render, so a mode saved by another
            // instance takes effect at the next batch.
            if (readMode() == VIEW_MODE_NORMAL){
                if (mGridView.getNumColumns() != 2){
                    mGridView.setNumColumns(2);
                }
                // The first batch after a reset creates the adapter; later batches are appended
                // and mProductJsonArray becomes the adapter's full list, so positions in
                // getItemProductId match the grid.
                if (mSmallPicAdapter == null) {
                    mSmallPicAdapter = new ListPageDataAdapter(getActivity(),
                            asyncBeans);
                    mGridView.setAdapter(mSmallPicAdapter);
                } else {
                    mSmallPicAdapter.appendData(asyncBeans);
                    mProductJsonArray = mSmallPicAdapter.getAllData();
                }
            }else{
                if (mGridView.getNumColumns() != 1){
                    mGridView.setNumColumns(1);
                }
                if (mBigPicAdapter == null){
                    // The single-item adapter is held in a ListPageDataAdapter field, so it must
                    // be a subtype of it.
                    mBigPicAdapter = new ListPageSingleAdapter(getActivity(), asyncBeans);
                    mGridView.setAdapter(mBigPicAdapter);
                }else {
                    mBigPicAdapter.appendData(asyncBeans);
                    mProductJsonArray = mBigPicAdapter.getAllData();
                }
            }
        }
        // Fewer than 99 items means the last page: e.g. 40 items set hasMore to false, while
        // exactly 99 leave paging open.
        if (asyncBeans.length() < mPerpage) {
            setHasMore(false);
            hideFooterLoading();
        }
        isLoadingNextPage = false;
        // Set after the adapter, so a grid with no items shows mFilterEmptyView.
        mGridView.setEmptyView(mFilterEmptyView);
    }

    @Override
    public void renderSortItems(ArrayList<SortItem> sortItems) {
        // The list is kept so onItemSelected can map a spinner position to its params.
        mSortItems = sortItems;
        mSpinnerAdapter = new SortSpinnerAdapter(getActivity(), sortItems);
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
        if (mGridView != null && mGridView.getAdapter() != null) {
        }
    }



    @Override
    public void showLoading() {
        mLoading.setVisibility(View.VISIBLE);

    }

    @Override
    public void showInVisibalLoading() {
        mLoading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }

    @Override
    public void renderEmpty() {
        // Both host activities' radio groups are checked and hidden, since either may be the live
        // one.
        if (SpecialListPageActivity.mActivity != null){
            SpecialListPageActivity.mActivity.mRadioGroup.setVisibility(View.GONE);
        }
        if (BrandDetailsActivity.mActivity != null){
            BrandDetailsActivity.mActivity.mRadioGroup.setVisibility(View.GONE);
        }
        if (SpecialListPageActivity.mActivity != null){
            SpecialListPageActivity.mActivity.mloading.setVisibility(View.GONE);
        }else{
            hideLoading();
        }
        hideFooterLoading();
        isLoadingNextPage = false;
        setHasMore(false);
        mProductJsonArray = null;
        // With no filters selected, the list holder is replaced by a RecommendFragment titled with
        // the empty-list tip; with filters, the grid gets an empty adapter and shows the filter
        // empty view.
        if (mSelectedFilterItems ==null ||mSelectedFilterItems.size() ==0){
            isEmpty = true;
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            RecommendFragment recommendFragment = new RecommendFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", getResources().getString(R.string.list_empty_tip));
            recommendFragment.setArguments(bundle);
            transaction.replace(getEmptyHolderId(), recommendFragment);
            transaction.commit();
        }else{
            mGridView.setEmptyView(mFilterEmptyView);
            mGridView.setAdapter(new ListPageDataAdapter(getActivity(), null));
        }
    }

    @Override
    public void renderEmpty(JSONArray productArray) {

    }

    @Override
    public void renderFilterData(String facet) {
        this.mFacet = facet;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        mSortCount++;
        if (mSortCount > 0) {
            try {
                // Paging is reset and the current mode's adapter is dropped, so results for the
                // new sort replace the list instead of being appended. Any exception while
                // building or sending the request is printed and swallowed.
                setPageToDefault();
                mSortParams = mSortItems.get(position).getParams();

                VolleyParams params = new VolleyParams();
                params.contact(mDefaultParams);
                params.contact(mSortParams);
                params.contact(FilterManager.createVolleyParams(mSelectedFilterItems));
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
    public void showTitle(String title) {

    }

    @Override
    public int getEmptyHolderId() {
        return R.id.list_page_holder;
    }

    /**
     * 保存访问网络用的ｕｒｌ对应的参数
     *
     * @param params
     */
    @Override
    public void setCurrentParams(VolleyParams params) {
        mCurrentParams = params;
    }

    @Override
    public void showFooterLoading() {
    }

    @Override
    public void hideFooterLoading() {
    }

    @Override
    public void setPageToDefault() {
        // Resets to the first page and drops the adapter of the mode the checkbox shows, so the
        // next renderProduct creates a fresh adapter instead of appending.
        mPage = 1;
        hasMore = true;
        if (mBSModeCheckBox.isChecked()){
            mBigPicAdapter = null;
        }else{
            mSmallPicAdapter =null;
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
        // Unchecked means two per row and checked means one per row. The mode is saved first so
        // later renderProduct calls keep the same layout, and a new adapter is built over the
        // products already held, with no new request.
        if (!isChecked){
            saveMode(VIEW_MODE_NORMAL);
            mGridView.setNumColumns(2);
            mSmallPicAdapter = new ListPageDataAdapter(getActivity(), mProductJsonArray);
            mGridView.setAdapter(mSmallPicAdapter);
            mGridView.setSelection(ListPos);
        }else{
            saveMode(VIEW_MODE_BIG);
            mGridView.setNumColumns(1);
            mBigPicAdapter = new ListPageSingleAdapter(getActivity(), mProductJsonArray);
            mGridView.setAdapter(mBigPicAdapter);
            mGridView.setSelection(ListPos);
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Integer.valueOf needs a decimal integer string; the "0" fallback from getItemProductId
        // opens product 0.
        String sendId = getItemProductId(position);
        Bundle bundle = new Bundle();
        bundle.putInt("productId", Integer.valueOf(sendId));
        ChangeActivity.changeActivity(getActivity(), bundle,
                SingleProductActivity.class);
    }

    private void saveMode(int mode){
        // MODE_PRIVATE is 0, so the sum equals MODE_MULTI_PROCESS; commit writes synchronously
        // before returning.
        SharedPreferences sp = getActivity().getSharedPreferences(MODE_FILE_NAME, Context.MODE_MULTI_PROCESS + Context.MODE_PRIVATE);
        sp.edit().putInt(S_MODE, mode).commit();
    }

    private int readMode(){
        SharedPreferences sp = getActivity().getSharedPreferences(MODE_FILE_NAME, Context.MODE_MULTI_PROCESS + Context.MODE_PRIVATE);
        // Defaults to two per row when no mode has been saved.
        return sp.getInt(S_MODE, VIEW_MODE_NORMAL);
    }
}
