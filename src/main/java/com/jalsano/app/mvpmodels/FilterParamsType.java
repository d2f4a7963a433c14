/*
 * Maps each f-prefixed search filter key to its FilterItemType; fcat points at category1_id and
 * fsize at measure.
 */
package com.jalsano.app.mvpmodels;

public enum FilterParamsType {
    ftarget(FilterItemType.target),
    fcat(FilterItemType.category1_id),
    fbrand(FilterItemType.brand_id),
    fprice(FilterItemType.price),
    fcolor(FilterItemType.color),
    fsize(FilterItemType.measure);

    private FilterItemType filterType;

    private FilterParamsType(FilterItemType type) {
        this.filterType = type;
    }

    public FilterItemType getFilterType() {
        return filterType;
    }

    /**
     * Enum constants are shared, so this setter changes the mapping for every user of that
     * constant.
     */
    public void setFilterType(FilterItemType filterType) {
        this.filterType = filterType;
    }
}
