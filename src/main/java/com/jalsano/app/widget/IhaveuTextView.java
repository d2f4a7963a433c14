package com.jalsano.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's plain text view, used in layouts for labels, prices and text buttons.
 */
public class IhaveuTextView extends TextView {

    /**
     * Only the XML constructor, so it is created from layouts.
     */
    public IhaveuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
