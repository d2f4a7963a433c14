package com.jalsano.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.jalsano.app.interfaces.ScrollViewListener;

/**
 * ScrollView that reports every scroll change to a ScrollViewListener.
 */
public class GaoScrollView extends ScrollView {

    private ScrollViewListener mScrollViewListener;

    public GaoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    /**
     * The content is measured at its full height with no size hint, so a wrap_content list inside
     * (the home themes) lays out all its rows rather than a screenful.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // The incoming height spec and heightUsed are dropped. The width spec passes through
        // unchanged, so the content's width still follows the scroll view.
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // The listener is optional; without one, scroll changes go unreported.
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
