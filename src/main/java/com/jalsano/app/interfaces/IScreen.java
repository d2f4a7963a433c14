/*
 * View callbacks for a filter screen. They show and hide loading, take the ScreenData results
 * along with every shop type and brand name, and set the tab list or a single tab. They can also
 * enable or disable the tab list and show an empty state.
 */
package com.jalsano.app.interfaces;

import com.jalsano.app.mvpmodels.ScreenData;
import com.jalsano.app.mvpmodels.ScreenTabData;

import java.util.ArrayList;

public interface IScreen {
    void showLoading();

    void hideLoading();

    void setList(ArrayList<ScreenData> datas, ArrayList<String> allShopType, ArrayList<String> allBrandName);

    void setTabList(ArrayList<ScreenTabData> datas);

    void setTab(ScreenTabData data);

    void tabListEnabled(boolean enable);

    void showEmpty();
}
