/*
 * Maps each deep-link query key to the request parameter it fills, so several keys can alias one
 * parameter: brand, brand_id and fbrand all give brand_id, and the f-prefixed keys are
 * search-filter spellings of the plain ones.
 */
package com.jalsano.app.mvpmodels;

public enum DeeplinkKey {
    brand(RequestParamsType.brand_id),
    brand_id(RequestParamsType.brand_id),
    category1_id(RequestParamsType.category1_id),
    category2_id(RequestParamsType.category2_id),
    category3_id(RequestParamsType.category3_id),
    color(RequestParamsType.color),
    measure(RequestParamsType.measure),
    price(RequestParamsType.price),
    target(RequestParamsType.target),
    /**
     * Key and parameter names differ here and on the next line: mallid fills mall_id and recent
     * fills recommend.
     */
    mallid(RequestParamsType.mall_id),
    recent(RequestParamsType.recommend),
    keyword(RequestParamsType.keyword),

    //search filter keys
    ftarget(RequestParamsType.target),
    fcat(RequestParamsType.category1_id),
    fbrand(RequestParamsType.brand_id),
    fprice(RequestParamsType.price),
    fcolor(RequestParamsType.color),
    fv(RequestParamsType.fv),
    fsize(RequestParamsType.measure);

    private RequestParamsType requestParamsType;

    private DeeplinkKey(RequestParamsType requestParamsType) {
        setRequestParamsType(requestParamsType);
    }

    public RequestParamsType getRequestParamsType() {
        return requestParamsType;
    }

    /**
     * Enum constants are single shared instances, so calling this changes the mapping for every
     * later use of that key in the process.
     */
    public void setRequestParamsType(RequestParamsType requestParamsType) {
        this.requestParamsType = requestParamsType;
    }
}
