package com.jalsano.app.mvpmodels;

/**
 * A size of the product shown, with its stock and whether it is the chosen one.
 */
public class SPSizeModel {

    private String size;
    private int count;
    /**
     * count is this size's stock. Nothing here keeps isCurrentSize unique: each model holds its
     * own flag.
     */
    private boolean isCurrentSize;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isCurrentSize() {
        return isCurrentSize;
    }

    public void setIsCurrentSize(boolean isCurrentSize) {
        this.isCurrentSize = isCurrentSize;
    }
}
