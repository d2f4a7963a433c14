package com.jalsano.app.data;

import com.jalsano.app.mvpmodels.Voucher;

import java.util.ArrayList;

/**
 * Wraps the vouchers list of auction/vouchers.json.
 */
public class VoucherWrapper {

    private ArrayList<Voucher> vouchers;

    /**
     * This stays null unless the parsed response sets the list.
     */
    public ArrayList<Voucher> getVouchers() {
        return vouchers;
    }
}
