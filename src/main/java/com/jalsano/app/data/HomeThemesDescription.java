/*
 * One text paragraph in a home theme's description list.
 */
package com.jalsano.app.data;

public class HomeThemesDescription {

    private String content;

    public String getContent() {
        return content;
    }
}
