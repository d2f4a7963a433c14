package com.jalsano.app.mvpmodels;

import java.io.Serializable;

/**
 * One option of a filter: value is what the request sends, name what is shown, count the
 * number of matching products.
 */
public class FilterSubItem implements Serializable {

    private String name;
    private String value;
    /**
     * Protected so subclasses set it in their constructors; it has no accessor here and is 0 until
     * set.
     */
    protected int count;

    public FilterSubItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
