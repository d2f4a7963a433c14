/*
 * Appends the character 士 to the stored value; because of string concatenation, a null value
 * yields "null士".
 */
package com.jalsano.app.mvpmodels;

public class TitleLoaderTarget extends TitleLoader {

    public TitleLoaderTarget(String value) {
        super(value);
    }

    @Override
    protected void loadTitle(String value, ITitleHandler titleHandler) {
        if (titleHandler != null) {
            titleHandler.onTitleReady(value + "士");
        }
    }
}
