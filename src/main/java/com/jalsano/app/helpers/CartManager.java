/*
 * Holds the app's cart in process-wide static lists behind a lazily created singleton. The setters
 * store the given list reference, and clearAll drops both lists. Reading the product summaries
 * also zeroes every coupon price in the stored list, so the coupon values last only until the next
 * read.
 */
package com.jalsano.app.helpers;

import com.jalsano.app.data.RetailCart;
import com.jalsano.app.mvpmodels.ProductSummary;

import java.util.ArrayList;

public class CartManager {

    private static ArrayList<RetailCart> sRetailCartArrayList = null;
    private static ArrayList<ProductSummary> sProductSummaryArrayList = null;
    private static CartManager sCartManager = null;

    private CartManager() {
    }

    /**
     * Double-checked locking creates the instance once. The lists are static, so every caller sees
     * the same ones whichever instance it holds.
     */
    public static CartManager getInstance() {
        if (sCartManager == null) {
            synchronized (CartManager.class) {
                if (sCartManager == null) {
                    sCartManager = new CartManager();
                }
            }
        }
        return sCartManager;
    }

    public ArrayList<RetailCart> getRetailCartArrayList() {
        return sRetailCartArrayList;
    }

    public void setRetailCartArrayList(ArrayList<RetailCart> retailCartArrayList) {
        sRetailCartArrayList = retailCartArrayList;
    }

    /**
     * Each call sets couponPrice to 0 on every stored item before returning the list, so a coupon
     * price set earlier is lost on the next read. Returns null when no list has been set.
     */
    public ArrayList<ProductSummary> getProductSummaryArrayList() {

        //Reset previous set couponPrice
        if (sProductSummaryArrayList != null && sProductSummaryArrayList.size() > 0) {
            for (ProductSummary mProductSummay : sProductSummaryArrayList) {
                mProductSummay.setCouponPrice(0);
            }
        }
        return sProductSummaryArrayList;
    }

    public void setProductSummaryArrayList(ArrayList<ProductSummary> productSummaryArrayList) {
        sProductSummaryArrayList = productSummaryArrayList;
    }

    public void clearAll() {
        sProductSummaryArrayList = null;
        sRetailCartArrayList = null;
    }

    /**
     * Zero when no cart list is set, otherwise the number of items in it.
     */
    public int getCartCount() {
        return sRetailCartArrayList == null ? 0 : sRetailCartArrayList.size();
    }
}
