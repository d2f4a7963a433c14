package com.jalsano.app.utils;

import android.view.View;
import android.widget.TextView;

import com.jalsano.app.R;

/**
 * Binds the custom header (layout view_actionbar, included as custiom_header_holder).
 * setState/getView indices: 0 header, 1 title, 2 back button, 6 right text, 7 close button.
 */
public class UActionBar {

    private View mHolder;
    private TextView mTitle;
    private TextView mRightText;
    /**
     * Slots 3 to 5 stay null, so getView returns null and setState throws for them. Indices above
     * 7 throw ArrayIndexOutOfBoundsException.
     */
    private View[] mViews = new View[8];

    public UActionBar(View holder) {
        mHolder = holder;
        // Title and right text must be TextViews in the layout, or the constructor throws
        // ClassCastException.
        mTitle = (TextView) holder.findViewById(R.id.actionbar_title);
        mRightText = (TextView) holder.findViewById(R.id.actionbar_right_text);
        mViews[0] = holder;
        mViews[1] = mTitle;
        mViews[2] = holder.findViewById(R.id.actionbar_back);
        mViews[6] = mRightText;
        mViews[7] = holder.findViewById(R.id.actionbar_close);
    }

    public View getHolderView() {
        return mHolder;
    }

    public View getView(int index) {
        // Returns null for slots 3 to 5.
        return mViews[index];
    }

    /**
     * Sets the visibility (View.VISIBLE, View.GONE...) of the view at index.
     */
    public void setState(int index, int visibility) {
        mViews[index].setVisibility(visibility);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setRightText(String text) {
        mRightText.setText(text);
    }

    public void setRightListener(View.OnClickListener listener) {
        mRightText.setOnClickListener(listener);
    }

    /**
     * Used by the back button and by the close button that some screens show instead.
     */
    public void setBackListener(View.OnClickListener listener) {
        // One listener serves both buttons, so back and close always act the same.
        mViews[2].setOnClickListener(listener);
        mViews[7].setOnClickListener(listener);
    }
}
