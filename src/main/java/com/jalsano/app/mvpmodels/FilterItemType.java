/*
 * Filter kinds; values falls to FilterItem's default branch, keeping its passed name and rank 6.
 */
package com.jalsano.app.mvpmodels;

public enum FilterItemType {
    brand_id,
    category1_id,
    category2_id,
    category3_id,
    color,
    measure,
    price,
    target,
    values;
}
