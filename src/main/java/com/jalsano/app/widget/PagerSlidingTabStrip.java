/*
 * Builds one TextView tab per page of the attached ViewPager and keeps two things in step with the
 * pager. Tab text colours change when a page is selected. An underline is drawn in onDraw from the
 * scroll position that onPageScrolled stores. No tabs appear until setViewPager is called, and
 * setIsSearch rebuilds them under the other width rule.
 */
package com.jalsano.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs for a ViewPager, titled by the pager adapter's page titles. Tapping a tab shows its
 * page, and a line under the tabs follows the pager as it slides. In search mode the tabs share
 * the width equally; otherwise each is as wide as its title.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private static final int COLOR_SELECTED = Color.parseColor("#d11463");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    private ViewPager mPager;
    private boolean mIsSearch;
    private int mCurrent;
    private float mOffset;
    private Paint mIndicatorPaint;
    private int mIndicatorHeight;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw by default, but the underline is drawn there.
        setWillNotDraw(false);
        mIndicatorPaint = new Paint();
        mIndicatorPaint.setColor(COLOR_SELECTED);
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Read now so the underline sits under the right tab before the first scroll callback.
        mCurrent = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left edge, and positionOffset is how far the pager
                // has moved toward the next one, from 0 up to just under 1.
                mCurrent = position;
                mOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Colours jump to the selected page, while the underline follows the finger.
                updateTabColors(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pager's adapter must already be set, since buildTabs reads its count and titles.
        buildTabs();
    }

    public void setIsSearch(boolean isSearch) {
        mIsSearch = isSearch;
        buildTabs();
    }

    private void buildTabs() {
        // Tabs are rebuilt from scratch, so calling this again after the page count changes
        // refreshes them.
        removeAllViews();
        if (mPager == null) {
            return;
        }
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(mPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly; for example, 4 tabs in 400 px get 100
            // px each.
            LayoutParams lp = mIsSearch ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            addView(tab, lp);
        }
        updateTabColors(mPager.getCurrentItem());
    }

    /**
     * Child i is taken to be the tab for page i.
     */
    private void updateTabColors(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing before any tabs exist, or when the stored page has no tab.
        if (getChildCount() == 0 || mCurrent >= getChildCount()) {
            return;
        }
        View tab = getChildAt(mCurrent);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (mOffset > 0 && mCurrent + 1 < getChildCount()) {
            View next = getChildAt(mCurrent + 1);
            // Both edges slide linearly toward the next tab: a left edge of 0, a next left edge of
            // 120 and an offset of 0.25 give 30.
            left += (next.getLeft() - left) * mOffset;
            right += (next.getRight() - right) * mOffset;
        }
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
