package com.jalsano.app.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Resend countdown on a text view: while it runs the view shows the seconds left and cannot be
 * clicked; when it ends the view reads 重新发送 and is clickable again.
 */
public class CountDownUtil extends CountDownTimer {

    private TextView mTextView;

    public CountDownUtil(Activity activity, long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setEnabled(false);
        // Rounds up so the text is never a second short. For example, 59,400 ms left shows 60秒
        // rather than 59.
        mTextView.setText((millisUntilFinished + 999) / 1000 + "秒后重新发送");
    }

    @Override
    public void onFinish() {
        // Re-enabling here is what lets the user request another code.
        mTextView.setEnabled(true);
        mTextView.setText("重新发送");
    }
}
