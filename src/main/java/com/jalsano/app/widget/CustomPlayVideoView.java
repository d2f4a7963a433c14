package com.jalsano.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video player view for a product's video.
 */
public class CustomPlayVideoView extends VideoView {

    /**
     * Only the XML constructor, so it is created from layouts.
     */
    public CustomPlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
