/*
 * View callbacks that show one TradeUnit's details, with loading toggles around the request.
 */
package com.jalsano.app.interfaces;

import com.jalsano.app.mvpmodels.TradeUnit;

public interface IReturnInfo {
    void showRequestLoading();
    void hideRequestLoading();
    void showInfo(TradeUnit tradeUnit);
}
