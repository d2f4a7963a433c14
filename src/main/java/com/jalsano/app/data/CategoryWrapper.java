/*
 * Plain holder that pairs one CategoryIndexSummary with a list of them and a boolean flag. It has
 * no logic: each getter returns the stored reference and each setter replaces it, so the list is
 * shared with the caller rather than copied.
 */
package com.jalsano.app.data;

import com.jalsano.app.mvpmodels.CategoryIndexSummary;

import java.util.ArrayList;

public class CategoryWrapper {
    
    /**
     * Starts false, and only setIcClick changes it.
     */
    private boolean icClick;
    private CategoryIndexSummary mCategoryIndexSummary;
    private ArrayList<CategoryIndexSummary> mCategoryIndexSummaryArrayList;
    
    public boolean isIcClick() {
        return icClick;
    }
    
    public void setIcClick(boolean icClick) {
        this.icClick = icClick;
    }
    
    public CategoryIndexSummary getCategoryIndexSummary() {
        return mCategoryIndexSummary;
    }
    
    public void setCategoryIndexSummary(CategoryIndexSummary categoryIndexSummary) {
        mCategoryIndexSummary = categoryIndexSummary;
    }
    
    public ArrayList<CategoryIndexSummary> getCategoryIndexSummaryArrayList() {
        return mCategoryIndexSummaryArrayList;
    }
    
    public void setCategoryIndexSummaryArrayList(ArrayList<CategoryIndexSummary> categoryIndexSummaryArrayList) {
        mCategoryIndexSummaryArrayList = categoryIndexSummaryArrayList;
    }
}
