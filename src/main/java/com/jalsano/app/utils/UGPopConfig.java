package com.jalsano.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jalsano.app.R;

/**
 * Popups and dialogs shared by several screens.
 */
public class UGPopConfig {

    /** Pay-way values handed to the re-pay listeners. */
    public static final String DELIVERY_WAY = "sDELIVERY_WAY";
    public static final String ALI_WAY = "sALI_WAY";
    public static final String UNION_WAY = "sUNION_WAY";

    /**
     * Returning the previous value keeps the old choice, which lets the listener refuse a way.
     */
    public interface onCheckPayWayListener {
        /**
         * Called when a pay way is picked; the value returned becomes the current choice.
         */
        String onCheckPayWay(String payWay);
    }

    public interface onClickRePayBtnListener {
        void onClickRePayBtn(String payWay);
    }

    /**
     * Full-width popup that takes focus and closes on a touch outside it.
     */
    public static PopupWindow getDefaultPopupWindow(View contentView) {
        return getDefaultPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static PopupWindow getDefaultPopupWindow(View contentView, int height) {
        // Focusable, so the popup receives key events and the back key dismisses it.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        // A background drawable, even a transparent one, is needed for outside touches to dismiss
        // the popup on older Android versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /**
     * Dims (alpha < 1) or restores (1.0) the activity's window behind a popup.
     */
    public static void setbackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Alpha applies to the whole activity window, its content included.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Dialog with a positive button and, when negativeText is not null, a negative one; without
     * one, the back key doesn't close it (VersionManager's force update).
     */
    public static void showDialog(Context context, String title, String msg, String positiveText,
                                  DialogInterface.OnClickListener positiveListener, String negativeText,
                                  DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(positiveText, positiveListener);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        } else {
            // With only one button, neither the back key nor an outside touch can close the
            // dialog.
            builder.setCancelable(false);
        }
        builder.show();
    }

    /**
     * Bottom popup to pay an unpaid order again: 货到付款 (chosen first), 支付宝 or 银联. The pay
     * button closes it and hands the choice (DELIVERY_WAY, ALI_WAY or UNION_WAY) to rePayListener.
     */
    public static void showRePayPop(final Activity activity, View anchor, final onCheckPayWayListener checkListener,
                                    final onClickRePayBtnListener rePayListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_submit_order_repay_popup_window, null);
        final ImageView[] circles = {(ImageView) view.findViewById(R.id.deliveryCircle),
                (ImageView) view.findViewById(R.id.aliCircle), (ImageView) view.findViewById(R.id.unionCircle)};
        final String[] ways = {DELIVERY_WAY, ALI_WAY, UNION_WAY};
        int[] rowIds = {R.id.deliveryWayPop, R.id.aliWayPop, R.id.unionWayPop};
        // A one-element array, so the anonymous listeners can change the choice while the captured
        // local stays final.
        final String[] choice = {DELIVERY_WAY};

        View.OnClickListener pickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set in the loop below tells which way's row was tapped.
                choice[0] = checkListener.onCheckPayWay((String) v.getTag());
                markChoice(circles, ways, choice[0]);
            }
        };
        // circles, ways and rowIds share indices. Reorder one and you must reorder all three.
        for (int i = 0; i < rowIds.length; i++) {
            View row = view.findViewById(rowIds[i]);
            row.setTag(ways[i]);
            row.setOnClickListener(pickListener);
        }
        // The default is marked before the popup is shown.
        markChoice(circles, ways, choice[0]);

        final PopupWindow popupWindow = getDefaultPopupWindow(view);
        // Restores full alpha on every way out: the back button, the pay button, an outside touch
        // or the back key.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setbackgroundAlpha(activity, 1.0f);
            }
        });
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.rePayBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first restores the window's alpha before the listener runs.
                popupWindow.dismiss();
                rePayListener.onClickRePayBtn(choice[0]);
            }
        });
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        // Dimmed only after the popup is shown; onDismiss undoes it.
        setbackgroundAlpha(activity, 0.4f);
    }

    private static void markChoice(ImageView[] circles, String[] ways, String picked) {
        for (int i = 0; i < ways.length; i++) {
            // Compares by value. A choice matching none of the ways leaves all circles unchecked.
            circles[i].setImageResource(ways[i].equals(picked) ? R.drawable.tip_check_circle : R.drawable.tip_uncheck_circle);
        }
    }
}
