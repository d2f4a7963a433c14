/*
 * View callbacks that receive two separate Voucher lists, a toast text, empty-state toggles and a
 * hide-loading call.
 */
package com.jalsano.app.interfaces;

import com.jalsano.app.mvpmodels.Voucher;

import java.util.ArrayList;

public interface IVoucher {
    void setmevVoucher(ArrayList<Voucher> vouchers);
    void setmvVoucher(ArrayList<Voucher> vouchers);
    void showTost(String resource);
    void showEmpty();
    void hideEmpty();
    void hideLoding();
}
