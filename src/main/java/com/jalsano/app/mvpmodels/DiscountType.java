/*
 * Kinds of discount; A_NONE is DiscountItem's default and DiscountVoucher sets D_VOUCHER.
 */
package com.jalsano.app.mvpmodels;

public enum DiscountType {
    C_GENE,
    B_VIP,
    D_VOUCHER,
    A_NONE
}
