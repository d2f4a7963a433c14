package com.jalsano.app.data;

/**
 * One cell of the size table; isTitle marks a cell of the header row.
 */
public class ProductSizeTable {

    private String text;
    /**
     * Defaults to false, so a cell counts as header only after setIsTitle(true).
     */
    private boolean isTitle;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }
}
