/*
 * Contract between a paged product-list fragment and ListPagePresenter. The presenter pushes
 * titles, loading and footer states, JSON product or suggestion arrays, filter and sort data,
 * paging flags and the current VolleyParams into the fragment. The fragment in turn reports its
 * current page, product ids by index and its empty-holder id, and creates its own presenter.
 */
package com.jalsano.app.interfaces;

import com.jalsano.app.models.SortItem;
import com.jalsano.app.network.VolleyParams;
import com.jalsano.app.presenter.ListPagePresenter;

import java.util.ArrayList;

import org.json.JSONArray;

public interface IListPageFragment {
    int getEmptyHolderId();
    String getItemProductId(int index);
    void setCustomContentView();
    void showTitle(String title);
    void showLoading();
    void showInVisibalLoading();
    void hideLoading();
    void showFooterLoading();
    void hideFooterLoading();
    void renderEmpty();
    /**
     * The overload with a JSONArray shows the empty state together with suggested contents; the
     * other overload shows it without them.
     */
    void renderEmpty(JSONArray suggestedContents);
    void renderProduct(JSONArray products);
    void renderFilterData(String filterId);
    void setPageToDefault();
    void setHasMore(boolean hasMore);
    void setCurrentParams(VolleyParams params);
    void renderFilterEmpty();
    void renderSortItems(ArrayList<SortItem> sortItems);
    ListPagePresenter createPresenter();
    int getCurrentPage();
}
