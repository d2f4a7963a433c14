package com.jalsano.app.mvpmodels;

/**
 * Answer to a WeChat share: the voucher it granted, or null.
 */
public class GiftShare {

    /**
     * Null when the share granted no voucher; check before use.
     */
    private Voucher voucher;

    public Voucher getVoucher() {
        return voucher;
    }
}
