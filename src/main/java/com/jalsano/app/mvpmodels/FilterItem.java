/*
 * One filter group: a display name and sort rank chosen from its FilterItemType, the sub-items it
 * offers, those selected, and a selected flag. Known types get a fixed name and rank (target 0,
 * category 1, brand 2, price 3, measure 4, color 5); any other type keeps the passed name and rank
 * 6. Two items are equal when type and name match.
 */
package com.jalsano.app.mvpmodels;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterItem implements Serializable {

    private final String TAG = "FilterItem";
    private String name;
    private FilterItemType type;
    /**
     * -1 only until the constructor runs; every branch of its switch assigns a rank from 0 to 6.
     */
    private int sortIndex = -1;

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * Both lists start empty and the getters return them directly, so callers change this item's
     * state by editing them.
     */
    private ArrayList<FilterSubItem> selectedItems = new ArrayList<FilterSubItem>();
    private ArrayList<FilterSubItem> subItems = new ArrayList<FilterSubItem>();
    private boolean isSelected;

    public FilterItem(String filterName, FilterItemType filterItemType) {
        switch (filterItemType) {
            // All three category levels share one name and rank 1, so only the type tells them
            // apart.
            case category1_id:
            case category2_id:
            case category3_id:
                this.setName("分类");
                this.setSortIndex(1);
                break;
            case brand_id:
                this.setName("品牌");
                this.setSortIndex(2);
                break;
            case target:
                this.setName("性别");
                this.setSortIndex(0);
                break;
            case price:
                this.setName("价格");
                this.setSortIndex(3);
                break;
            case color:
                this.setName("颜色");
                this.setSortIndex(5);
                break;
            case measure:
                this.setName("尺码");
                this.setSortIndex(4);
                break;
            // filterName is used only in this branch; for the listed types it is ignored.
            default:
                this.setName(filterName);
                this.setSortIndex(6);
                break;
        }
        this.setType(filterItemType);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FilterItemType getType() {
        return type;
    }

    public void setType(FilterItemType type) {
        this.type = type;
    }

    public ArrayList<FilterSubItem> getSelectedSubItems() {
        return selectedItems;
    }

    public ArrayList<FilterSubItem> getSubItems() {
        return subItems;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getSelectedItemsStr() {
        StringBuilder selectedItemStr = new StringBuilder();
        for (FilterSubItem subItem :
                selectedItems) {
            selectedItemStr.append(subItem.getName());
            selectedItemStr.append(",");
        }
        // Drops the trailing comma, e.g. sub-items named Red and Blue give "Red,Blue"; no
        // selection gives an empty string.
        return selectedItemStr.length() > 0 ? selectedItemStr.substring(0, selectedItemStr.length() - 1) : "";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FilterItem)
        {
            // The reference check lets two null names match; otherwise this item's name is
            // dereferenced, so it must be non-null.
            return this.getType().equals(((FilterItem) o).getType())
                    && (this.getName() == ((FilterItem) o).getName()
                    || this.getName().equals(((FilterItem) o).getName()));
        } else {
            // Objects that are not FilterItems fall back to identity comparison.
            return super.equals(o);
        }
    }
}
