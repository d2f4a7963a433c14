/*
 * View callbacks for a favourite-products list: loading on and off, an empty state, the
 * ProductSummary list together with the Favorites list, and notice that a removal went through.
 */
package com.jalsano.app.interfaces;

import com.jalsano.app.mvpmodels.Favorites;
import com.jalsano.app.mvpmodels.ProductSummary;

import java.util.ArrayList;

public interface IProductCollect {
    void showRequestLoading();
    void showEmpty();
    void hideRequestLoading();
    void setList(ArrayList<ProductSummary> productSummaries, ArrayList<Favorites> favorites);
    void removesucceed();
}
