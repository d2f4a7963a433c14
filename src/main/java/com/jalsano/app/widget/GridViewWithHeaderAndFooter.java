/*
 * Wraps the caller's adapter so that the grid first shows the items, then padding cells to the end
 * of the last item row, then one full row per footer. In each footer row the first cell is a
 * FooterHolder stretched across every column and the rest are EmptyCells. The wrapper needs the
 * column count for all of its position arithmetic, so both setAdapter and onMeasure push
 * getNumColumns into it. A change of the count, or a footer added after an adapter, sends a data
 * change so the grid rebuilds its rows.
 */
package com.jalsano.app.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * GridView that can show footer views under its items, each one spanning the whole width. The
 * adapter given to setAdapter is wrapped in a HeaderViewGridAdapter, which fills the last row of
 * items with empty cells and gives each footer a row of its own.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final ArrayList<View> mFooterViews = new ArrayList<>();
    private HeaderViewGridAdapter mGridAdapter;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View v) {
        mFooterViews.add(v);
        // Without an adapter there is nothing to refresh; the footer appears once setAdapter wraps
        // one.
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mGridAdapter = adapter == null ? null : new HeaderViewGridAdapter(adapter);
        if (mGridAdapter != null) {
            // Before the first measure, getNumColumns may still be auto_fit (-1); setNumColumns
            // ignores that, and onMeasure sets the count again.
            mGridAdapter.setNumColumns(getNumColumns());
        }
        super.setAdapter(mGridAdapter);
    }

    @Override
    protected void layoutChildren() {
        // Empty cells copy their row's height, which may have changed.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EmptyCell) {
                // Empty cells copy their height from neighbours, so they must measure again in the
                // coming layout.
                getChildAt(i).forceLayout();
            }
        }
        super.layoutChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is only known after measuring (it may come from XML or auto_fit).
        if (mGridAdapter != null) {
            // Only a real change notifies observers, so measuring again with the same count does
            // not rebuild the rows.
            mGridAdapter.setNumColumns(getNumColumns());
        }
    }

    /**
     * Holds a footer in the first cell of its row and stretches it over the whole row.
     */
    private class FooterHolder extends FrameLayout {

        FooterHolder(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Covers every column and the gaps between them: 3 columns of 200 px with 10 px
            // spacing give 3 * 200 + 2 * 10 = 620 px.
            int columns = Math.max(1, getNumColumns());
            int width = columns * getColumnWidth() + (columns - 1) * getHorizontalSpacing();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Empty cell. GridView places the next row under the last cell of a row, so an empty cell
     * takes the height of the tallest cell before it in its row.
     */
    private class EmptyCell extends View {

        int mCellsBefore;

        EmptyCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // indexOfChild and getChildAt resolve to the enclosing grid, so index is this cell's
            // place among the grid's visible children.
            int index = indexOfChild(this);
            int height = 0;
            // Looks back over the mCellsBefore cells to its left in the same row; it stops at the
            // first visible child, and a cell in column 0 gets height 0.
            for (int k = 1; k <= mCellsBefore && index - k >= 0; k++) {
                height = Math.max(height, getChildAt(index - k).getMeasuredHeight());
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    public class HeaderViewGridAdapter implements WrapperListAdapter {

        private final DataSetObservable mDataSetObservable = new DataSetObservable();
        private final ListAdapter mAdapter;
        /**
         * Starts at 1, so the divisions below never divide by zero before the grid reports its
         * count.
         */
        private int mNumColumns = 1;

        HeaderViewGridAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        void setNumColumns(int numColumns) {
            if (numColumns > 0 && numColumns != mNumColumns) {
                mNumColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        /** Cells taken by the items, the last row filled up. */
        private int itemCells() {
            // Rounds the item count up to whole rows: 7 items in 3 columns give (7 + 2) / 3 * 3 =
            // 9 cells.
            return (mAdapter.getCount() + mNumColumns - 1) / mNumColumns * mNumColumns;
        }

        public void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            // Each footer takes a full row: 7 items, 3 columns and 2 footers give 9 + 6 = 15
            // positions.
            return itemCells() + mFooterViews.size() * mNumColumns;
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < mAdapter.getCount() && mAdapter.isEnabled(position);
        }

        @Override
        public Object getItem(int position) {
            return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // Two extra view types follow the wrapped adapter's: its count for footer holders, and
            // its count + 1 for empty cells.
            return mAdapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mAdapter.getCount()) {
                return mAdapter.getItemViewType(position);
            }
            int footerCell = position - itemCells();
            // footerCell counts cells from the first footer row. A multiple of the column count
            // (positions 9 and 12 in the example above) starts a footer row. A negative value is a
            // padding cell in the last item row.
            if (footerCell >= 0 && footerCell % mNumColumns == 0) {
                return mAdapter.getViewTypeCount();
            }
            return mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < mAdapter.getCount()) {
                return mAdapter.getView(position, convertView, parent);
            }
            int footerCell = position - itemCells();
            if (footerCell >= 0 && footerCell % mNumColumns == 0) {
                FooterHolder holder = convertView instanceof FooterHolder ? (FooterHolder) convertView : new FooterHolder(getContext());
                View footer = mFooterViews.get(footerCell / mNumColumns);
                // A view can have only one parent, so the footer is taken out of any other holder
                // before it is added here; a recycled holder may have held a different footer.
                if (footer.getParent() != holder) {
                    if (footer.getParent() != null) {
                        ((ViewGroup) footer.getParent()).removeView(footer);
                    }
                    holder.removeAllViews();
                    holder.addView(footer);
                }
                return holder;
            }
            EmptyCell cell = convertView instanceof EmptyCell ? (EmptyCell) convertView : new EmptyCell(getContext());
            // Column of this cell: position 7 in 3 columns gives 1, so one cell sits before it in
            // the row.
            cell.mCellsBefore = position % mNumColumns;
            cell.forceLayout();
            return cell;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers hear both the wrapped adapter's changes and this wrapper's own
            // notifications about footers and the column count.
            mDataSetObservable.registerObserver(observer);
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
