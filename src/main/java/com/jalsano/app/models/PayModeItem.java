/*
 * Builds the lists of payment options shown to the user, each item holding a light and a dark icon
 * resource, a string resource id and the name resolved from it. getPayType turns a trade or a pair
 * of flags into one of three list types, and getPayModeItems(Context, int, boolean) uses that type
 * and blackMode to pick a private builder; an unknown type gives an empty list. Every builder
 * returns a new list on each call, in a fixed order. getBlackPayModeItems and getBlackAlipayItems
 * store each dark icon as the light one and the light icon as the dark, while
 * getBlackHaiTaoInternalItems keeps the plain order.
 */
package com.jalsano.app.models;

import android.content.Context;

import com.jalsano.app.R;
import com.jalsano.app.mvpmodels.Trade;
import com.jalsano.app.utils.Log;

import java.util.ArrayList;

public class PayModeItem {

    public static final int DELIVERY                        = 0;
    public static final int CMBC                            = 1;
    public static final int ALIPAY                          = 2;
    public static final int WECHAT                          = 3;
    public static final int UNIONPAY                        = 4;

    /**
     * List types accepted by getPayModeItems(Context, int, boolean) and returned by getPayType.
     */
    public static final int HAITAO_FOREIGN_PAYMENT          = 16;
    public static final int HAITAO_INTERNAL_PAYMENT         = 17;
    public static final int NORMAL_PAYMENT                  = 18;

    private int lightIconId;
    private int darkIconId;
    private String name;
    private int payModeStringId;


    private static final String TAG = "PayModeItem";
    /**
     * Used only for the resource lookup in the constructor.
     */
    private Context context= null;

    public PayModeItem(Context activity, int lightIconId, int darkIconId, int payModeStringId){
        context = activity;
        setLightIconId(lightIconId);
        setDarkIconId(darkIconId);
        // The name is looked up only here, so a later setPayModeStringId changes the id but not
        // the name.
        setName(context.getResources().getString(payModeStringId));
        this.payModeStringId = payModeStringId;
    }

    public int getLightIconId() {
        return lightIconId;
    }
    public int getPayModeStringId() {
        return payModeStringId;
    }
    public void setPayModeStringId(int payModeStringId) {this.payModeStringId = payModeStringId;}
    public void setLightIconId(int iconId) {
        this.lightIconId = iconId;
    }
    public int getDarkIconId() {
        return darkIconId;
    }
    public void setDarkIconId(int iconId) {
        this.darkIconId = iconId;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public static ArrayList<PayModeItem> getPayModeItems(Context activity, int paymode, boolean blackMode){
        ArrayList<PayModeItem> temps = new ArrayList<>();

        // Type 0, which getPayType(Trade) returns on failure, and any other unknown value fall to
        // default and return the empty list created above.
        switch (paymode){
            case HAITAO_FOREIGN_PAYMENT:
                if(blackMode)
                    temps = getBlackAlipayItems(activity);
                else
                    temps = getAlipayItems(activity);
                break;
            case HAITAO_INTERNAL_PAYMENT:
                if(blackMode)
                    temps = getBlackHaiTaoInternalItems(activity);
                else
                    temps = getHaiTaoInternalItems(activity);
                break;
            case NORMAL_PAYMENT:
                if(blackMode)
                    temps = getBlackPayModeItems(activity);
                else
                    temps = getPayModeItems(activity);
                break;
            default:
                Log.e(TAG, "getPayModeItems type 参数错误");
                break;
        }

        return temps;
    }

    /**
     * 获取海淘支付列表
     * @param activity
     * @param forex_payment
     * @param blackMode
     * @return
     */
    public static ArrayList<PayModeItem> getHaiTaoPayModeItems(Context activity, boolean forex_payment, boolean blackMode) {
        // Location 0 never selects NORMAL_PAYMENT, so this returns the single
        // pay_mode_alipay_forex item when forex_payment is true, and the Alipay and UnionPay pair
        // otherwise, in the variant chosen by blackMode.
        return getPayModeItems(activity, getPayType(forex_payment, 0), blackMode);
    }

    /**
     * 获取paytype
     * @param forex_payment
     * @param requester_location
     * @return
     */
    public static int getPayType(boolean forex_payment, int requester_location) {
        // Location 1 wins over forex_payment: getPayType(true, 1) and getPayType(false, 1) both
        // give NORMAL_PAYMENT, while getPayType(true, 0) gives HAITAO_FOREIGN_PAYMENT.
        boolean isHaiTaoWaiMai = requester_location == 1;

        if(isHaiTaoWaiMai){
            return NORMAL_PAYMENT;
        }

        // 是不是forex支付
        if(forex_payment)
            return HAITAO_FOREIGN_PAYMENT;
        else
            return HAITAO_INTERNAL_PAYMENT;
    }

    /**
     * 获取海淘支付类型
     * @param trade
     * @return
     */
    public static int getPayType(Trade trade) {
        int type = 0;

        // Any exception, such as a trade with no units, leaves type at 0, which
        // getPayModeItems(Context, int, boolean) treats as unknown.
        try{
            boolean isHaiTao = Trade.isHaiWaiGouTrade(trade);

            // For a matching trade, only the first unit's product decides the forex flag; any
            // other trade uses NORMAL_PAYMENT.
            type = isHaiTao ? getPayType(trade.getUnits().get(0).getItem().getProduct().isForeign_payment(), 0) : NORMAL_PAYMENT;
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return type;
    }

    /**
     * The order is delivery, UnionPay, then Alipay, and the black variant keeps the same order.
     */
    private static ArrayList<PayModeItem> getPayModeItems(Context activity) {
        ArrayList<PayModeItem> temps = new ArrayList<>();

        PayModeItem temp;

        temp = new PayModeItem(activity, R.drawable.ic_delivery, R.drawable.ic_delivery_dark, R.string.pay_mode_delivery);
        temps.add(temp);

        temp = new PayModeItem(activity, R.drawable.ic_unionpay, R.drawable.ic_unionpay_dark, R.string.pay_mode_unionpay);
        temps.add(temp);

        temp = new PayModeItem(activity, R.drawable.ic_alipay, R.drawable.ic_alipay_dark, R.string.pay_mode_alipay);
        temps.add(temp);

        return temps;
    }

    /**
     * True gives the single forex Alipay item, and false gives the full three-item list.
     */
    private static ArrayList<PayModeItem> getPayModeItems(Context activity, boolean is_haitao) {
        return is_haitao ? getAlipayItems(activity) : getPayModeItems(activity);
    }

    private static ArrayList<PayModeItem> getAlipayItems(Context activity) {
        ArrayList<PayModeItem> temps = new ArrayList<>();

        PayModeItem temp;

        temp = new PayModeItem(activity, R.drawable.ic_alipay, R.drawable.ic_alipay_dark, R.string.pay_mode_alipay_forex);
        temps.add(temp);

        return temps;
    }


    /**
     * 获取海淘国内支付列表
     * @param activity
     * @return
     */
    private static ArrayList<PayModeItem> getHaiTaoInternalItems(Context activity) {
        ArrayList<PayModeItem> temps = new ArrayList<>();

        PayModeItem temp;



        // Unlike the normal list, there is no delivery entry, and Alipay comes before UnionPay.
        temp = new PayModeItem(activity, R.drawable.ic_alipay, R.drawable.ic_alipay_dark, R.string.pay_mode_alipay);
        temps.add(temp);

        temp = new PayModeItem(activity, R.drawable.ic_unionpay, R.drawable.ic_unionpay_dark, R.string.pay_mode_unionpay);
        temps.add(temp);

        return temps;
    }

    private static ArrayList<PayModeItem> getBlackPayModeItems(Context activity,boolean is_haitao) {
        return is_haitao ? getBlackAlipayItems(activity) : getBlackPayModeItems(activity);
    }

    private static ArrayList<PayModeItem> getBlackPayModeItems(Context activity) {
        ArrayList<PayModeItem> temps = new ArrayList<>();

        PayModeItem temp;

        // The icons are swapped against getPayModeItems(Context): the dark drawable is stored as
        // the light icon.
        temp = new PayModeItem(activity, R.drawable.ic_delivery_dark, R.drawable.ic_delivery, R.string.pay_mode_delivery);
        temps.add(temp);

        temp = new PayModeItem(activity, R.drawable.ic_unionpay_dark, R.drawable.ic_unionpay, R.string.pay_mode_unionpay);
        temps.add(temp);

        temp = new PayModeItem(activity, R.drawable.ic_alipay_dark, R.drawable.ic_alipay, R.string.pay_mode_alipay);
        temps.add(temp);

        return temps;
    }

    private static ArrayList<PayModeItem> getBlackAlipayItems(Context activity) {
        ArrayList<PayModeItem> temps = new ArrayList<>();

        PayModeItem temp;

        temp = new PayModeItem(activity, R.drawable.ic_alipay_dark, R.drawable.ic_alipay, R.string.pay_mode_alipay_forex);
        temps.add(temp);

        return temps;
    }


    /**
     * 获取海淘国内支付列表
     * @param activity
     * @return
     */
    private static ArrayList<PayModeItem> getBlackHaiTaoInternalItems(Context activity) {
        ArrayList<PayModeItem> temps = new ArrayList<>();

        PayModeItem temp;



        temp = new PayModeItem(activity, R.drawable.ic_alipay, R.drawable.ic_alipay_dark, R.string.pay_mode_alipay);
        temps.add(temp);

        temp = new PayModeItem(activity, R.drawable.ic_unionpay, R.drawable.ic_unionpay_dark, R.string.pay_mode_unionpay);
        temps.add(temp);

        return temps;
    }
}
