package com.jalsano.app.mvpmodels;

import java.io.Serializable;

/**
 * A product attribute, e.g. 风格, and its value.
 */
public class ProductCompleteValues implements Serializable {

    /**
     * attribute_name is the attribute's label, e.g. 风格; content is its value.
     */
    private String attribute_name;
    private String content;

    public String getAttribute_name() {
        return attribute_name;
    }

    public String getContent() {
        return content;
    }
}
