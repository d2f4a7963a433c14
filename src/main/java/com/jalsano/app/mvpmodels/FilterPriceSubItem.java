/*
 * Price option that also keeps its two bounds as ints.
 */
package com.jalsano.app.mvpmodels;

/**
 * A price range option, shown as "from-to".
 */
public class FilterPriceSubItem extends FilterSubItem {

    private int priceFrom;
    private int priceTo;

    public FilterPriceSubItem(int priceFrom, int priceTo, int count) {
        // The name joins the bounds with a dash and the value with a comma, so 100 and 200 give
        // "100-200" and "100,200".
        super(priceFrom + "-" + priceTo, priceFrom + "," + priceTo);
        this.priceFrom = priceFrom;
        this.priceTo = priceTo;
        this.count = count;
    }

    public int getPriceFrom() {
        return priceFrom;
    }

    public int getPriceTo() {
        return priceTo;
    }
}
