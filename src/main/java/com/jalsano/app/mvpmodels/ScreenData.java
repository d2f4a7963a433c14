/*
 * Represents one selectable filter option: its display value, a count, the tab it belongs to, and
 * optionally an id, an initial letter or a price array. Every constructor starts the option
 * unselected, and setSelected toggles it afterwards.
 */
package com.jalsano.app.mvpmodels;

import com.jalsano.app.utils.MeasureTextUtil;

public class ScreenData {
    private String value;
    private int id;
    private int count;
    private String screentab;
    private boolean selected;
    private String initial;
    /**
     * Set only by the four-argument price constructor or by setPrice, and stored as the given
     * array reference; it is null otherwise.
     */
    private int[] price;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int[] getPrice() {
        return price;
    }

    public void setPrice(int[] price) {
        this.price = price;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    /**
     * In this and the other constructors without an id argument, id stays at its default of 0 and
     * initial stays null.
     */
    public ScreenData(String value, int count, String screentab) {
        this.value = value;
        this.count = count;
        this.screentab = screentab;
        selected = false;
    }

    public ScreenData(String value, int count, String screentab, int[] price) {
        this.value = value;
        this.selected = false;
        this.count = count;
        this.price = price;
        this.screentab = screentab;
    }

    public ScreenData(String value, int count, String screentab, int id) {
        this.value = value;
        this.count = count;
        this.screentab = screentab;
        this.selected = false;
        this.id = id;
    }

    public String getScreentab() {
        return screentab;
    }

    public void setScreentab(String screentab) {
        this.screentab = screentab;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * When MeasureTextUtil.isValidText rejects the given initial, the field becomes "A" instead.
     * Only this constructor applies that fallback; setInitial stores any value as is.
     */
    public ScreenData(String value, int count, String screentab, String initial, int id) {
        this.value = value;
        this.count = count;
        this.selected = false;
        this.screentab = screentab;
        this.id = id;
        if(MeasureTextUtil.isValidText(initial)){
            this.initial = initial;
        }else{
            this.initial = "A";
        }
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getValue() {
        return value;
    }

    public int getCount() {
        return count;
    }
}
