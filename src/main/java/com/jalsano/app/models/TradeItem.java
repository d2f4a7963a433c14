/*
 * Pairs one trade JSONObject with four flags saying which of the cancel, pay, receive and delivery
 * buttons apply to it. The flags start false and change only through their setters. The
 * constructor stores the given object reference directly.
 */
package com.jalsano.app.models;

import org.json.JSONObject;

public class TradeItem {
    private JSONObject trade;
    private boolean hasCancelButton;
    private boolean hasPayButton;
    private boolean hasReceiveButton;
    private boolean hasDeliveryButton;

    public boolean isHasCancelButton() {
        return hasCancelButton;
    }

    public void setHasCancelButton(boolean hasCancelButton) {
        this.hasCancelButton = hasCancelButton;
    }

    public boolean isHasPayButton() {
        return hasPayButton;
    }

    public void setHasPayButton(boolean hasPayButton) {
        this.hasPayButton = hasPayButton;
    }

    public boolean isHasReceiveButton() {
        return hasReceiveButton;
    }

    public void setHasReceiveButton(boolean hasReceiveButton) {
        this.hasReceiveButton = hasReceiveButton;
    }

    public boolean isHasDeliveryButton() {
        return hasDeliveryButton;
    }

    public void setHasDeliveryButton(boolean hasDeliveryButton) {
        this.hasDeliveryButton = hasDeliveryButton;
    }

    /**
     * The only constructor, so every instance is built with a trade object; a null is stored as
     * is.
     */
    public TradeItem(JSONObject trade) {
        setTrade(trade);
    }

    public JSONObject getTrade() {
        return trade;
    }

    public void setTrade(JSONObject trade) {
        this.trade = trade;
    }
}
