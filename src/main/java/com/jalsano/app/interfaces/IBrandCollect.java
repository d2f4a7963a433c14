/*
 * View callbacks for a collected-brands list: loading on and off, an empty state, the
 * BrandPageComplete list together with the Fanships list, and notice that a removal went through.
 */
package com.jalsano.app.interfaces;

import com.jalsano.app.mvpmodels.BrandPageComplete;
import com.jalsano.app.mvpmodels.Fanships;

import java.util.ArrayList;

public interface IBrandCollect {
    void showRequestLoading();
    void showEmpty();
    void hideRequestLoading();
    void setList(ArrayList<BrandPageComplete> brands, ArrayList<Fanships> fanships);
    void removesucceed();
}
