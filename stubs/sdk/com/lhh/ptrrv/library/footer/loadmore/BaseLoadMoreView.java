// Stand-in for PullToRefreshRecyclerView's BaseLoadMoreView (com.lhh.ptrrv, not served by any
// registry): a footer drawn as an item decoration under the last item.
package com.lhh.ptrrv.library.footer.loadmore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 显示时在最后一项下面留出 mLoadMorePadding 的高度，由子类在那里画出"加载更多"。
 */
public abstract class BaseLoadMoreView extends RecyclerView.ItemDecoration {

    protected RecyclerView mRecyclerView;
    protected String mLoadMoreString = "加载中...";
    protected int mLoadMorePadding;
    private boolean mShow;

    public BaseLoadMoreView(Context context, RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void setLoadmoreString(String loadMoreString) {
        mLoadMoreString = loadMoreString;
    }

    public void setLoadMorePadding(int padding) {
        mLoadMorePadding = padding;
    }

    public void setShow(boolean show) {
        if (mShow != show) {
            mShow = show;
            mRecyclerView.invalidateItemDecorations();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mShow && parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.bottom = mLoadMorePadding;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        View last = parent.getChildAt(parent.getChildCount() - 1);
        if (mShow && last != null && parent.getChildAdapterPosition(last) == state.getItemCount() - 1) {
            onDrawLoadMore(c, parent, last.getBottom());
        }
    }

    /**
     * top 是最后一项的下边缘，footer 从这里开始，高 mLoadMorePadding。
     */
    protected abstract void onDrawLoadMore(Canvas c, RecyclerView parent, int top);
}
