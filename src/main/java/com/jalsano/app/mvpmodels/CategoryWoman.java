/*
 * Label and id arrays pair by index as in CategoryMan, plus an extra entry at index 4 that shifts
 * later indexes by one.
 */
package com.jalsano.app.mvpmodels;

public class CategoryWoman {
    public static final String[] nameArray = {"女士最新", "箱包", "外套", "上衣", "裙装", "裤装", "配饰", "鞋靴", "美容", "手表", "首饰", "珠宝", "内衣", "U质甄选"};
    public static final int[] idArray = {-1, 63, 110, 41, 114, 108, 47, 45, 50, 155, 98, 97, 111, 336};
}
