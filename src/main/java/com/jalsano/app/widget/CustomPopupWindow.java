package com.jalsano.app.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Popup shown in the middle of a screen. The listener binds the content view just before it
 * shows; setBackgroundAlpha dims or restores the screen behind it.
 */
public class CustomPopupWindow extends PopupWindow {

    private View mParent;
    private Activity mActivity;
    private PopupWindowListener mListener;

    public CustomPopupWindow(View parent, Activity activity, View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        mParent = parent;
        mActivity = activity;
    }

    public void setOnPopupWindowListener(PopupWindowListener listener) {
        mListener = listener;
    }

    /**
     * initView runs before showAtLocation, so the content is bound before it appears. Without a
     * listener the view shows as it was.
     */
    public void showView() {
        if (mListener != null) {
            mListener.initView();
        }
        // Centred in the window of mParent, which needs a window token and so must already be
        // attached.
        showAtLocation(mParent, Gravity.CENTER, 0, 0);
    }

    /**
     * Sets the alpha of the activity's window: below 1 dims it, 1 restores it.
     */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // This changes the whole activity window, so callers must set it back to 1 once the popup
        // is gone.
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    public interface PopupWindowListener {
        void initView();
    }
}
