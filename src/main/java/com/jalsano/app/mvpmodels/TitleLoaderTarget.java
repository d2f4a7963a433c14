package com.jalsano.app.mvpmodels;

import java.net.URLEncoder;

public class TitleLoaderTarget extends TitleLoader {

    public TitleLoaderTarget(String value) {
        super(value);
    }

    @Override
    protected void loadTitle(String value, ITitleHandler titleHandler) {
        if (titleHandler != null) {
            titleHandler.onTitleReady(URLEncoder.encode(value) + "士");
        }
    }
}
