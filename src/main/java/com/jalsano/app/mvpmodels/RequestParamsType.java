/*
 * Constant names are snake case, so each constant's name() returns exactly that text, for example
 * brand_id.
 */
package com.jalsano.app.mvpmodels;

public enum RequestParamsType {
    brand_id,
    category1_id,
    category2_id,
    category3_id,
    color,
    measure,
    price,
    target,
    mall_id,
    keyword,  //search use
    fv,
    recommend,
    other,
}
