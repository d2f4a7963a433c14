/*
 * Draws a column of initials spread evenly over the view's height, and turns a touch's vertical
 * position into one of them so the attached ListView scrolls to that section's first row. The
 * touched index is kept in mTouched, so onDraw paints that initial in the highlight colour until
 * the finger lifts. setListView must be called before the first touch, and the list's adapter must
 * implement SectionIndexer.
 */
package com.jalsano.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.ArrayList;

/**
 * Vertical A-Z index beside a list. Touching or sliding over a letter scrolls the list to the
 * first row of that letter, found through the list adapter's SectionIndexer.
 */
public class BrandPageSideBar extends View {

    private ArrayList<String> mInitials = new ArrayList<>();
    private ListView mListView;
    private Paint mPaint;
    /**
     * -1 means no initial is touched; any other value is an index into mInitials.
     */
    private int mTouched = -1;

    public BrandPageSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setInitials(ArrayList<String> initials) {
        mInitials = initials;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mInitials.isEmpty()) {
            return;
        }
        // Each initial gets an equal cell; for example, a height of 520 px with 26 initials gives
        // cells of 20 px.
        float cell = (float) getHeight() / mInitials.size();
        for (int i = 0; i < mInitials.size(); i++) {
            mPaint.setColor(i == mTouched ? Color.parseColor("#d11463") : Color.parseColor("#666666"));
            // Ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down from the cell's middle until the glyphs are centred in the cell.
            float y = cell * i + cell / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
            canvas.drawText(mInitials.get(i), getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mInitials.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With 26 initials over 520 px, y = 130 gives 130 / 520 * 26 = 6.5, which
                // truncates to index 6.
                int index = (int) (event.getY() / getHeight() * mInitials.size());
                // A finger that slides above or below the view lands on the first or last initial.
                index = Math.max(0, Math.min(index, mInitials.size() - 1));
                // Only a change of initial scrolls and redraws, so moving within one cell does
                // nothing.
                if (index != mTouched) {
                    mTouched = index;
                    scrollListTo(mInitials.get(index));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouched = -1;
                invalidate();
                return true;
        }
        return true;
    }

    private void scrollListTo(String initial) {
        SectionIndexer indexer = (SectionIndexer) mListView.getAdapter();
        // The section number passed in is the character code of the upper-cased first letter ("b"
        // gives 'B', which is 66), so the adapter's indexer must accept such codes; a result of -1
        // leaves the list where it is.
        int position = indexer.getPositionForSection(initial.toUpperCase().charAt(0));
        if (position != -1) {
            mListView.setSelection(position);
        }
    }
}
