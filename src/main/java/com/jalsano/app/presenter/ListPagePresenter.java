/*
 * Loads a product list page in two steps and resolves display names for the selected filter items.
 * loadProduct or loadData sends the filter and paging params to fetchCollection.
 * mSimpleProductResponse then collects the returned ids, renders the facet data and asks for a
 * summary of those ids, which mSummaryProductRequest renders. Only the summary request is attached
 * to mMultiRequestManager, whose ready callback hides the loading view and reports errors.
 * loadSelectedFilterItem uses a second manager, built on each call, to look up brand and category
 * names before handing the items back.
 */
package com.jalsano.app.presenter;

import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalsano.app.activities.BrandDetailsActivity;
import com.jalsano.app.activities.SpecialListPageActivity;
import com.jalsano.app.interfaces.IListPageFragment;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.BrandModel;
import com.jalsano.app.models.CategoryModel;
import com.jalsano.app.models.ProductModel;
import com.jalsano.app.models.SortItem;
import com.jalsano.app.mvpmodels.BrandPageComplete;
import com.jalsano.app.mvpmodels.CategoryIndexSummary;
import com.jalsano.app.mvpmodels.FilterItem;
import com.jalsano.app.mvpmodels.FilterItemType;
import com.jalsano.app.mvpmodels.FilterSubItem;
import com.jalsano.app.network.MultiJsonRequest;
import com.jalsano.app.network.MultiRequest;
import com.jalsano.app.network.MultiRequestCommon;
import com.jalsano.app.network.MultiRequestManager;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.network.VolleyParams;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPagePresenter {
    private ProductModel productModel;
    protected IListPageFragment mView;

    /**
     * mFilterMultiRequestManager is rebuilt on each loadSelectedFilterItem call, so it only tracks
     * that call's brand and category lookups.
     */
    protected MultiRequestManager mMultiRequestManager;
    protected MultiRequestManager mFilterMultiRequestManager;
    /**
     * Set by createRequests from the constructor; loadSummaryProduct sends through it and the
     * listing's error path fails it.
     */
    protected MultiJsonRequest mSummaryProductRequest;

    /**
     * The shown code only ever calls onSuccess, passing back the same list it was given, with
     * sub-item names filled in where a lookup matched.
     */
    public interface IOnFilterItemInfoLoaded {

        void onSuccess(ArrayList<FilterItem> mSelectedItems);

        void onError(String msg);
    }

    protected UtilVolley.JsonResponse mSimpleProductResponse = new UtilVolley.JsonResponse() {
        @Override
        public void onSuccess(JSONObject result, JSONArray responseArray) {
            // An empty result counts as empty only on the first page; an empty later page falls
            // through with ids left as "" and still requests a summary.
            if (responseArray.length() == 0 && mView.getCurrentPage() <= 1) {
                //加载为空的页面
                showEmpty();
                mView.renderFilterData("");
            } else {
                // Builds a comma list with a trailing comma: records with ids 12 and 15 give
                // "12,15,". A record missing either id or updated_at throws before its id is
                // appended, so it is left out.
                String ids = "";
                for (int i = 0; i < responseArray.length(); i++) {
                    try {
                        JSONObject data = responseArray.getJSONObject(i);
                        String id = data.getString("id");
                        String updated_at = data.getString("updated_at");
                        ids = ids + id + ",";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The summary is requested before the facets are rendered, and renderProduct runs
                // later from its response.
                loadSummaryProduct(ids);
                Log.d("ListpagePresenter", "ids = " + ids);
                try {
                    // A missing or JSON-null products_facet renders as "".
                    if (result.isNull("products_facet")) {
                        mView.renderFilterData("");
                    } else {
                        mView.renderFilterData(result.getString("products_facet"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onError(final VolleyError error) {
            Log.d("ListpagePresenter", "error = " + error.getMessage());
            // No summary is sent then, so the failure ends the tracked load in its place.
            mSummaryProductRequest.onError(error);
        }
    };

    public ListPagePresenter(IListPageFragment view) {
        mView = view;
        productModel = new ProductModel();
        // Any completed tracked request hides the loading view, a failed one with a message; only
        // the summary request is attached here.
        mMultiRequestManager = new MultiRequestManager(new MultiRequestManager.IOnReady() {
            @Override
            public void onReady(int id, MultiRequest.RequestState state) {
                mView.hideLoading();
                if (state == MultiRequest.RequestState.ERROR) {
                    // The special list screen's own loading view is hidden here too, through its
                    // static activity reference.
                    if (SpecialListPageActivity.mActivity != null) {
                        SpecialListPageActivity.mActivity.mloading.setVisibility(View.GONE);
                    }
                    MeasureToast.showToast("网络错误，请稍候再试");
                }
            }
        });

        // Creates mSummaryProductRequest, so it exists before any load or error path uses it.
        attachRequests();
    }


    /**
     * The loading view is shown only for page 1, and the special list screen takes precedence over
     * the brand details screen; later pages load without it. The given params get page and
     * per_page added: page 2 with perpage 20 sends page=2 and per_page=20.
     */
    public void loadProduct(VolleyParams param, int page, int perpage) {
        if (page == 1) {
            if (SpecialListPageActivity.mActivity != null) {
                SpecialListPageActivity.mActivity.mloading.setVisibility(View.VISIBLE);
                mView.showInVisibalLoading();
            } else if (BrandDetailsActivity.mActivity != null) {
                mView.showLoading();
            }
            //显示loading页面

        }
        mView.setCurrentParams(param);
        param.add("page", page + "");
        param.add("per_page", perpage + "");
        productModel.fetchCollection(param, mSimpleProductResponse);
    }

    protected void attachRequests() {
        for(MultiRequest r : createRequests()) {
            mMultiRequestManager.attach(r);
        }
    }

    /**
     * Works like loadProduct, but shows the loading view whatever the page.
     */
    public void loadData(VolleyParams params, Bundle argument, int page, int perpage) {
        if (SpecialListPageActivity.mActivity != null) {
            SpecialListPageActivity.mActivity.mloading.setVisibility(View.VISIBLE);
            mView.showInVisibalLoading();
        } else if (BrandDetailsActivity.mActivity != null) {
            mView.showLoading();
        }
        mView.setCurrentParams(params);
        params.add("page", page + "");
        params.add("per_page", perpage + "");
        productModel.fetchCollection(params, mSimpleProductResponse);
    }

    /**
     * Each call makes a new summary request and overwrites mSummaryProductRequest. attachRequests
     * calls it once, so the attached request and the field are the same object.
     */
    public ArrayList<MultiJsonRequest> createRequests() {
        ArrayList<MultiJsonRequest> requestCommons = new ArrayList<>();
        mSummaryProductRequest = new MultiJsonRequest(new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject result, JSONArray responseArray) {

                // A null or empty summary shows the empty page only on the first page; on later
                // pages it still goes to renderProduct, possibly as null.
                if (responseArray == null || responseArray.length() == 0) {
                    //加载为空的页面
                    if (mView.getCurrentPage() <= 1) {
                        showEmpty();
                    } else {
                        mView.renderProduct(responseArray);
                    }


                } else {
                    mView.renderProduct(responseArray);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });


        requestCommons.add(mSummaryProductRequest);
        return requestCommons;
    }

    /**
     * Asks fetchCollection for the summary form of the given products, such as ids "12,15,"; the
     * response goes to mSummaryProductRequest.
     */
    private void loadSummaryProduct(String ids) {
        VolleyParams params = new VolleyParams();
        params.add("response", "summary");
        params.add("ids", ids);
        productModel.fetchCollection(params, mSummaryProductRequest);
    }


    /**
     * Returns the seven sort options in this order, each with a single order[...] param. The
     * first, by published_at desc, is the default, and the two price options differ only in asc or
     * desc.
     */
    public ArrayList<SortItem> getSortItems() {
        ArrayList<SortItem> items = new ArrayList<>();
        VolleyParams published_atParams = new VolleyParams();
        published_atParams.add("order[published_at]", "desc");
        items.add(new SortItem("默认排序", published_atParams));

        VolleyParams ascParams = new VolleyParams();
        ascParams.add("order[price]", "asc");
        items.add(new SortItem("价格上升", ascParams));

        VolleyParams descParams = new VolleyParams();
        descParams.add("order[price]", "desc");
        items.add(new SortItem("价格下降", descParams));
        VolleyParams readings_countParams = new VolleyParams();
        readings_countParams.add("order[readings_count]", "desc");
        items.add(new SortItem("人气", readings_countParams));

        VolleyParams scarcityParams = new VolleyParams();
        scarcityParams.add("order[scarcity]", "desc");
        items.add(new SortItem("限量", scarcityParams));

        VolleyParams percentParams = new VolleyParams();
        percentParams.add("order[percent]", "asc");
        items.add(new SortItem("折扣", percentParams));

        VolleyParams arrived_atParams = new VolleyParams();
        arrived_atParams.add("order[arrived_at]", "desc");
        items.add(new SortItem("上架时间", arrived_atParams));
        return items;
    }


    /*
        过滤器相关的内容
     */

    public static final String FBRD = "brand_filter_params";
    public static final String FCAT = "category_filter_params";
    public static final String FCOR = "color_filter_params";
    public static final String FCOS = "cost_filter_params";
    public static final String FTAR = "target_filter_params";

    private String keyword, category1_id, category2_id, brand, target, color, recent, multibuy;

    public int filterTag;

    /**
     * Uses the last brand item and the last category item, whether that item is category1_id or
     * category2_id. The ready callback passes the list to the handler whatever the request state,
     * so a failed lookup still reports, with its names left unset.
     */
    public void loadSelectedFilterItem(final ArrayList<FilterItem> selectedFilterItems,
                                       final IOnFilterItemInfoLoaded handler) {

        mFilterMultiRequestManager = new MultiRequestManager(new MultiRequestManager.IOnReady() {
            @Override
            public void onReady(int id, MultiRequest.RequestState state) {
                handler.onSuccess(selectedFilterItems);
            }
        });

        MultiRequestCommon brandRequest = null, categoryRequest = null;
        FilterItem brandFilterItem = null, categoryFilterItem = null;
        for (FilterItem item : selectedFilterItems) {
            if (item.getType().equals(FilterItemType.brand_id)) {
                brandFilterItem = item;
            }
            if (item.getType().equals(FilterItemType.category1_id) || item.getType().equals(FilterItemType.category2_id)) {
                categoryFilterItem = item;
            }
        }

        // Both requests are attached before either is sent, so the manager knows all of them when
        // the first completes.
        if (brandFilterItem != null) {
            brandRequest = createBrandRequest(brandFilterItem);
            mFilterMultiRequestManager.attach(brandRequest);
        }

        if (categoryFilterItem != null) {
            categoryRequest = createCategoryRequest(categoryFilterItem);
            mFilterMultiRequestManager.attach(categoryRequest);
        }

        // Selected brand values are joined with a trailing comma: values 3 and 7 give "3,7,".
        if (brandRequest != null) {
            StringBuilder ids = new StringBuilder();
            for (FilterSubItem subItem : brandFilterItem.getSelectedSubItems()) {
                ids.append(subItem.getValue()).append(",");
            }
            new BrandModel().loadBrandData(ids.toString(), brandRequest);
        }

        if (categoryRequest != null) {
            Map<String, String> params = new HashMap<>();
            StringBuilder ids = new StringBuilder();
            for (FilterSubItem subItem : categoryFilterItem.getSelectedSubItems()) {
                ids.append(subItem.getValue()).append(",");
            }
            params.put("ids", ids.toString());
            params.put("response", "summary");
            new CategoryModel().loadCategoryIndexDataSummary(params, categoryRequest);
        }

        // With nothing to look up, the handler is called at once, before this method returns.
        if (categoryRequest == null && brandRequest == null) {

            handler.onSuccess(selectedFilterItems);
        }

    }


    /**
     * Matches each selected sub-item against the returned categories by comparing its value with
     * the id as a string, so value "5" matches id 5, and copies that name. Unmatched sub-items
     * keep their names, and so do all sub-items after a failed request.
     */
    private MultiRequestCommon createCategoryRequest(final FilterItem filterItem) {

        return new MultiRequestCommon(new IModelResponse<CategoryIndexSummary>() {
            @Override
            public void onSuccess(CategoryIndexSummary categoryIndexSummary, ArrayList<CategoryIndexSummary> categoryIndexSummaries) {
                if (categoryIndexSummaries != null) {
                    for (FilterSubItem subItem : filterItem.getSelectedSubItems()) {
                        for (CategoryIndexSummary cate : categoryIndexSummaries) {
                            if (subItem.getValue().equals("" + cate.getId())) {
                                subItem.setName(cate.getName());
                            }
                        }
                    }
                }


            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Uses the same matching as createCategoryRequest, against the returned brands.
     */
    private MultiRequestCommon createBrandRequest(final FilterItem filterItem) {
        return new MultiRequestCommon(new IModelResponse<BrandPageComplete>() {
            @Override
            public void onSuccess(BrandPageComplete brand, ArrayList<BrandPageComplete> brands) {
                if (brands != null) {
                    for (FilterSubItem subItem : filterItem.getSelectedSubItems()) {
                        for (BrandPageComplete d : brands) {
                            if (subItem.getValue().equals("" + d.getId())) {
                                subItem.setName(d.getName());
                            }
                        }
                    }
                }


            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    public void showEmpty() {
        mView.renderEmpty();
    }


}
