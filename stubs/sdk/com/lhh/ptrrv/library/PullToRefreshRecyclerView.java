// Stand-in for PullToRefreshRecyclerView (com.lhh.ptrrv, not served by any registry): a
// SwipeRefreshLayout around a RecyclerView that asks for more items when its last item shows.
package com.lhh.ptrrv.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.lhh.ptrrv.library.footer.loadmore.BaseLoadMoreView;

/**
 * 分页列表。onFinishLoading(true, ...) 表示还有下一页，最后一项露出时调用 onLoadMoreItems。
 */
public class PullToRefreshRecyclerView extends SwipeRefreshLayout {

    public interface PagingableListener {
        void onLoadMoreItems();
    }

    private RecyclerView mRecyclerView;
    private BaseLoadMoreView mLoadMoreView;
    private PagingableListener mPagingableListener;
    private boolean mHasMore;
    private boolean mLoading;
    private int mLoadStart;

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    private void checkLoadMore() {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        if (!mHasMore || mLoading || mPagingableListener == null || lm == null || lm.getChildCount() == 0) {
            return;
        }
        View last = lm.getChildAt(lm.getChildCount() - 1);
        if (lm.getPosition(last) == lm.getItemCount() - 1) {
            mLoading = true;
            mLoadStart = lm.getItemCount();
            mPagingableListener.onLoadMoreItems();
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setLoadMoreFooter(BaseLoadMoreView loadMoreView) {
        if (mLoadMoreView != null) {
            mRecyclerView.removeItemDecoration(mLoadMoreView);
        }
        mLoadMoreView = loadMoreView;
        mRecyclerView.addItemDecoration(loadMoreView);
        loadMoreView.setShow(mHasMore);
    }

    public void setSwipeEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setPagingableListener(PagingableListener pagingableListener) {
        mPagingableListener = pagingableListener;
    }

    /**
     * 一页加载完。hasMoreItems 为 true 时显示 footer 并等待下一次露出最后一项；
     * needSetSelection 为 true 时滚到这次新加载的第一项。
     */
    public void onFinishLoading(boolean hasMoreItems, boolean needSetSelection) {
        mLoading = false;
        mHasMore = hasMoreItems;
        if (mLoadMoreView != null) {
            mLoadMoreView.setShow(hasMoreItems);
        }
        if (needSetSelection) {
            mRecyclerView.scrollToPosition(mLoadStart);
        }
    }
}
