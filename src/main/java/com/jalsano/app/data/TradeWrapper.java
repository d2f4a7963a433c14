/*
 * Wraps a list of TradeItem records under the field name trades, stored and returned by the same
 * reference.
 */
package com.jalsano.app.data;

import java.util.ArrayList;

public class TradeWrapper {

    ArrayList<TradeItem> trades;

    public ArrayList<TradeItem> getTrades() {
        return trades;
    }

    public void setTrades(ArrayList<TradeItem> trades) {
        this.trades = trades;
    }

}
