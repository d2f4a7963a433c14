/*
 * Truncates the stored value to its first 10 characters, so a 12-character keyword yields
 * characters 0 to 9; a null value throws NullPointerException.
 */
package com.jalsano.app.mvpmodels;

public class TitleLoaderSearch extends TitleLoader {

    public TitleLoaderSearch(String value) {
        super(value);
    }

    @Override
    protected void loadTitle(String value, ITitleHandler titleHandler) {
        titleHandler.onTitleReady(value.length() > 10 ? value.substring(0, 10) : value);
    }
}
