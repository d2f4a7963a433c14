/*
 * Resolves a display title and delivers it through an ITitleHandler callback. getTitle passes on a
 * non-empty title from the caller directly. For a null or empty title it calls loadTitle with the
 * value stored at construction, which subclasses override to fetch or format a title.
 */
package com.jalsano.app.mvpmodels;

public class TitleLoader {

    protected String mValue;

    public TitleLoader(String value){
        this.mValue = value;
    }

    public void getTitle(String originalTitle, ITitleHandler titleHandler) {
        // With a null handler nothing happens and no callback fires.
        if (titleHandler != null) {
            if (originalTitle == null || originalTitle.isEmpty()){
                // originalTitle is null or empty
                loadTitle(mValue, titleHandler);
            } else {
                // originalTitle not null
                titleHandler.onTitleReady(originalTitle);
            }
        }
    }

    /**
     * The base version passes the stored value through unchanged, synchronously.
     */
    protected void loadTitle(String value, ITitleHandler titleHandler) {
        titleHandler.onTitleReady(value);
    }

    /**
     * Receives either a title or an error message; each loader calls exactly one of the two per
     * request.
     */
    public interface ITitleHandler {
        void onTitleReady(String title);
        void onError(String msg);
    }
}
