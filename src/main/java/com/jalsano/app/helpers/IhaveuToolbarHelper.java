/*
 * Wraps the toolbar views of an activity's layout, finding them once by id in the constructor. It
 * then sets the title, shows or hides the right button and back arrow, and hands the views out so
 * callers can attach listeners. Setting the title also installs a multi-click handler that shows a
 * toast.
 */
package com.jalsano.app.helpers;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalsano.app.R;
import com.jalsano.app.widget.IhaveuTextView;

public class IhaveuToolbarHelper {

    private IhaveuTextView mRightBtn;
    private IhaveuTextView mName;
    private ImageView mBackArrow;
    private RelativeLayout mToolbarLayout;


    /**
     * The activity's content must already contain toolbarLayout; otherwise the lookup gives null
     * and the child lookups throw.
     */
    public IhaveuToolbarHelper(Activity activity) {
        mToolbarLayout = (RelativeLayout) activity.findViewById(R.id.toolbarLayout);
        mRightBtn = (IhaveuTextView) mToolbarLayout.findViewById(R.id.toolbarRightBtn);
        mBackArrow = (ImageView) mToolbarLayout.findViewById(R.id.toolbarBack);
        mName = (IhaveuTextView) mToolbarLayout.findViewById(R.id.toolbarCenterName);
    }

    public void setCenterName(String str) {
        this.mName.setText(str);
        // A new listener is created on each call, which restarts the click count.
        this.mName.setOnClickListener(new clickFunction());
    }

    // Shows a toast after seven quick clicks on the title
    private class clickFunction implements View.OnClickListener{
        int mClickCount = 0;
        long start = 0;
        /**
         * Timing starts at the first click. On the seventh click, the toast shows only if fewer
         * than 1200 ms have passed, and the count resets either way. For example, seven clicks in
         * 1000 ms show it, while seven in 1500 ms do not and counting restarts.
         */
        @Override
        public void onClick(View v) {
            this.mClickCount++;
            if (this.mClickCount == 1)
                start = System.currentTimeMillis();
            if (this.mClickCount >= 7) {
                if ((System.currentTimeMillis() - start) < 1200) {
                    Toast.makeText(mName.getContext(), "张三's app", Toast.LENGTH_SHORT).show();
                }
                this.mClickCount = 0;
            }
        }
    }

    public void setRightBtnStr(String str) {
        this.mRightBtn.setText(str);
        this.mRightBtn.setVisibility(View.VISIBLE);
    }

    public void hideRightBtn() {
        this.mRightBtn.setVisibility(View.GONE);
    }

    public void hideBackArrow() {
        this.mBackArrow.setVisibility(View.GONE);
    }

    /**
     * Looks the arrow up again by the same id, so it returns the same view as the mBackArrow
     * field.
     */
    public ImageView getBackArrow() {
        return (ImageView) mToolbarLayout.findViewById(R.id.toolbarBack);
    }

    public IhaveuTextView getNameView() {
        return mName;
    }

    public IhaveuTextView getRightBtnView() {
        return mRightBtn;
    }
}
