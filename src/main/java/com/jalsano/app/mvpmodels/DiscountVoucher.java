/*
 * Turns a voucher into a DiscountItem whose value shows the voucher's limitation and amount and
 * whose uId comes from the voucher id; percent stays 0.
 */
package com.jalsano.app.mvpmodels;

public class DiscountVoucher extends DiscountItem {
    private Voucher voucher;

    public DiscountVoucher(Voucher voucher) {

        setVoucher(voucher);
        setType(DiscountType.D_VOUCHER);
        // Limitation 200 and amount 30 give "满200减30".
        setValue("满" + voucher.getEvent().getLimitation() + "减" + voucher.getEvent().getAmount());
        setuId(createUId(voucher));
    }

    /**
     * Voucher id "7" gives "D_VOUCHER7"; being static, a lookup key can be built without
     * constructing the item.
     */
    public static String createUId(Voucher voucher) {
        return DiscountType.D_VOUCHER + voucher.getId();
    }

    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }
}
