package com.jalsano.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout of the search page; a vertical or horizontal LinearLayout as set in XML.
 */
public class ResizeLayout extends LinearLayout {

    /**
     * Only the XML constructor, so it is created from layouts.
     */
    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
