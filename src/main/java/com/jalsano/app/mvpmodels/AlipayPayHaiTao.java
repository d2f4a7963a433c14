/*
 * Reuses the parent's whole checkout flow and only swaps the wallet name sent to checkOut for the
 * forex wallet.
 */
package com.jalsano.app.mvpmodels;

import android.content.Context;

public class AlipayPayHaiTao extends AlipayPay {

    public AlipayPayHaiTao(Context context) {
        super(context);
    }

    public static final String ALIPAY_FOREX_WALLET = "alipay_forex_wallet";

    @Override
    public String getPayParams() {
        return ALIPAY_FOREX_WALLET;
    }

}
