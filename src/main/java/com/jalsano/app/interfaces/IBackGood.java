/*
 * View callbacks a presenter drives: loading toggles, spinner data from a ContactArea, the
 * TradeUnit to show, and a move to the return-info step.
 */
package com.jalsano.app.interfaces;

import com.jalsano.app.data.ContactArea;
import com.jalsano.app.mvpmodels.TradeUnit;

public interface IBackGood {
    void showRequestLoading();
    void hideRequestLoading();
    void setSpinnerData(ContactArea data);
    void setTrade(TradeUnit tradeUnit);
    void toReturnInfo();
}
