// Stand-in for PullToRefreshRecyclerView's DefaultLoadMoreView (com.lhh.ptrrv, not served by any
// registry): draws the "loading more" text centred in the footer.
package com.lhh.ptrrv.library.footer.loadmore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

public class DefaultLoadMoreView extends BaseLoadMoreView {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DefaultLoadMoreView(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDrawLoadMore(Canvas c, RecyclerView parent, int top) {
        float baseline = top + (mLoadMorePadding - mPaint.ascent() - mPaint.descent()) / 2;
        c.drawText(mLoadMoreString, parent.getWidth() / 2f, baseline, mPaint);
    }
}
