package com.jalsano.app.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * ScrollView for list pages. The descendant tagged "sticky" (android:tag="sticky", best a direct
 * child of the scroll content) stays pinned under the top padding once it is scrolled past, and
 * keeps taking taps there. Scroll changes and reaching the bottom are reported to the listeners.
 */
public class StickyScrollViewList extends ScrollView {

    public static final String STICKY_TAG = "sticky";

    private OnScrollChangedListener mOnScrollChangedListener;
    private IOnScrollToEnd mOnScrollToEnd;
    private View mStickyView;

    public StickyScrollViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    public void setOnScrollToEndListener(IOnScrollToEnd listener) {
        mOnScrollToEnd = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Looked up on every layout, so a tagged view added or replaced later is picked up.
        // Without one, nothing is pinned.
        mStickyView = findViewWithTag(STICKY_TAG);
        if (mStickyView != null) {
            // Raised so it draws over, and is touched before, the views that scroll under it.
            ViewCompat.setTranslationZ(mStickyView, 1);
        }
        // Layout may have moved the view's top, so the offset is recomputed for the current
        // scroll.
        updateSticky();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateSticky();
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
        // Fires on every scroll change while at the bottom, so the listener can be called
        // repeatedly. With content bottom 2000, no padding and height 800, that is t >= 1200.
        if (mOnScrollToEnd != null && getChildCount() > 0
                && t + getHeight() >= getChildAt(0).getBottom() + getPaddingBottom()) {
            mOnScrollToEnd.onScrollToEnd();
        }
    }

    /**
     * Moves the sticky view down by as much as it has been scrolled past the top padding.
     */
    private void updateSticky() {
        if (mStickyView == null) {
            return;
        }
        int top = mStickyView.getTop();
        // Adds the tops of all parents up to this view, so the sticky view must be inside it.
        // getTop leaves out any translation.
        for (ViewParent p = mStickyView.getParent(); p != this; p = p.getParent()) {
            top += ((View) p).getTop();
        }
        // Never negative, so above its spot the view scrolls normally. With top 300, no padding
        // and 450 scrolled, it moves 150 px down and stays at the top edge.
        mStickyView.setTranslationY(Math.max(0, getScrollY() + getPaddingTop() - top));
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public interface IOnScrollToEnd {
        void onScrollToEnd();
    }

    public interface IOnScroollToTop {
        void onScroollToTop();
    }
}
