/*
 * Shows an hours:minutes:seconds countdown as six single-digit TextViews whose text is the live
 * state. setTime loads the starting digits, start schedules a Timer that posts to the handler
 * every second, and the handler runs countDown to decrement the digits with borrows. At 00:03:00
 * the listener's onComing is called, and a borrow past 00:00:00 cancels the timer and calls
 * onStop. countDown parses each digit's current text as an integer, so the digits must hold
 * numbers before start.
 */
package com.jalsano.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsano.app.R;
import com.jalsano.app.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

public class RushBuyCountDownTimerView extends LinearLayout {

    private TextView tv_hour_decade, tv_hour_unit, tv_min_decade, tv_min_unit, tv_sec_decade, tv_sec_unit;
    private IhaveuTextView tv_min,tv_hour;
    private Context context;
    /**
     * Written by setTime only; countDown works from the TextView texts, not these fields.
     */
    private int hour_decade, hour_unit, min_decade, min_unit, sec_decade, sec_unit;
    private Timer timer;
    /**
     * Bound to the constructing thread's Looper, so countDown touches the views there rather than
     * on the Timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            countDown();

        }
    };
    private OnStopListener onStopListener;

    public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.view_countdowntimer, this);
        tv_hour_decade = (TextView) view.findViewById(R.id.tv_hour_decade);
        tv_hour_unit = (TextView) view.findViewById(R.id.tv_hour_unit);
        tv_min_decade = (TextView) view.findViewById(R.id.tv_min_decade);
        tv_min_unit = (TextView) view.findViewById(R.id.tv_min_unit);
        tv_sec_decade = (TextView) view.findViewById(R.id.tv_sec_decade);
        tv_sec_unit = (TextView) view.findViewById(R.id.tv_sec_unit);
        tv_min = (IhaveuTextView) view.findViewById(R.id.tv_min);
        tv_hour = (IhaveuTextView) view.findViewById(R.id.tv_hour);

    }

    /**
     * Only the first call creates a Timer; later calls while running just replace the listener.
     * The first tick is immediate, then every 1000 ms.
     */
    public void start(OnStopListener onStopListener) {

        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, 0, 1000);

        }
        this.onStopListener = onStopListener;
    }

    /**
     * onStop fires only if a timer was running, so stopping twice reports once; clearing timer
     * lets start run again.
     */
    public void stop(OnStopListener onStopListener) {
        if (timer != null) {
            timer.cancel();
            timer = null;
            onStopListener.onStop();
        }
    }

    public void upComing(OnStopListener onStopListener) {

        onStopListener.onComing();
    }

    /**
     * false gives the gray look and true the red one; the timer is untouched.
     */
    public void setColor(boolean isEnabled) {

        if (!isEnabled) {
            tv_hour_decade.setBackgroundResource(R.drawable.shape_tv_home_second_kill_default);
            tv_hour_unit.setBackgroundResource(R.drawable.shape_tv_home_second_kill_default);
            tv_min_decade.setBackgroundResource(R.drawable.shape_tv_home_second_kill_default);
            tv_min_unit.setBackgroundResource(R.drawable.shape_tv_home_second_kill_default);
            tv_sec_decade.setBackgroundResource(R.drawable.shape_tv_home_second_kill_default);
            tv_sec_unit.setBackgroundResource(R.drawable.shape_tv_home_second_kill_default);
            tv_min.setTextColor(getResources().getColor(R.color.priceGray));
            tv_hour.setTextColor(getResources().getColor(R.color.priceGray));

        } else {
            tv_hour_decade.setBackgroundResource(R.drawable.shape_tv_home_second_kill_red);
            tv_hour_unit.setBackgroundResource(R.drawable.shape_tv_home_second_kill_red);
            tv_min_decade.setBackgroundResource(R.drawable.shape_tv_home_second_kill_red);
            tv_min_unit.setBackgroundResource(R.drawable.shape_tv_home_second_kill_red);
            tv_sec_decade.setBackgroundResource(R.drawable.shape_tv_home_second_kill_red);
            tv_sec_unit.setBackgroundResource(R.drawable.shape_tv_home_second_kill_red);
            tv_min.setTextColor(getResources().getColor(R.color.textRed));
            tv_hour.setTextColor(getResources().getColor(R.color.textRed));
        }

    }

    /**
     * Splits at the first and last colon: "12:05:09" gives digits 1,2,0,5,0,9. Hours are also
     * limited to 0 to 59, matching the tens digits' wrap to 5; anything else throws.
     */
    public void setTime(String time) {


        int hour = Integer.valueOf(time.substring(0, time.indexOf(":")));
        int min = Integer.valueOf(time.substring(time.indexOf(":") + 1, time.lastIndexOf(":")));
        int sec = Integer.valueOf(time.substring(time.lastIndexOf(":") + 1, time.length()));
        Log.d("RushBuyCountDownTimerView", "hour" + hour + ":" + min + ":" + sec);
        if (hour < 60 && min < 60 && sec < 60 && hour >= 0 && min >= 0 && sec >= 0) {
            hour_decade = hour / 10;
            hour_unit = hour - hour_decade * 10;
            min_decade = min / 10;
            min_unit = min - min_decade * 10;
            sec_decade = sec / 10;
            sec_unit = sec - sec_decade * 10;

            tv_hour_decade.setText(hour_decade + "");
            tv_hour_unit.setText(hour_unit + "");
            tv_min_decade.setText(min_decade + "");
            tv_min_unit.setText(min_unit + "");
            tv_sec_decade.setText(sec_decade + "");
            tv_sec_unit.setText(sec_unit + "");
        } else {
            throw new RuntimeException("Time format is error,please check out your code");
        }


    }

    private void countDown() {

        // Checked before this tick's decrement, so onComing fires on the tick that finds 00:03:00
        // showing.
        if (Integer.valueOf(tv_hour_decade.getText().toString()) == 0 && Integer.valueOf(tv_hour_unit.getText().toString()) == 0 && Integer.valueOf(tv_sec_decade.getText().toString()) == 0 && Integer.valueOf(tv_min_decade.getText().toString()) == 0 && Integer.valueOf(tv_min_unit.getText().toString()) == 3 && Integer.valueOf(tv_sec_unit.getText().toString()) == 0) {
            upComing(onStopListener);
        }

        // The && chain short-circuits, so a digit is decremented only when the one to its right
        // borrowed. Example: 01:00:00 becomes 00:59:59, ending at the hour unit going 1 to 0. Only
        // 00:00:00 borrows through all six digits and stops the timer.
        if (isCarry4Unit(tv_sec_unit) && isCarry4Decade(tv_sec_decade)&&isCarry4Unit(tv_min_unit) && isCarry4Decade(tv_min_decade)&&isCarry4Unit(tv_hour_unit) && isCarry4Decade(tv_hour_decade)) {//进位了全部为0
            stop(onStopListener);
        }
    }


    /**
     * Decrements a tens digit, wrapping below zero to 5 and reporting the borrow.
     */
    private boolean isCarry4Decade(TextView tv) {
        boolean isCarry = false;
        int time = Integer.valueOf(tv.getText().toString());
        time--;
        if (time < 0) {
            isCarry = true;
            time = 5;
        }

        tv.setText("" + time);
        return isCarry;
    }

    /**
     * Decrements a ones digit, wrapping below zero to 9 and reporting the borrow.
     */
    private boolean isCarry4Unit(TextView tv) {
        boolean isCarry = false;
        int time = Integer.valueOf(tv.getText().toString());
        time--;
        if (time < 0) {
            isCarry = true;
            time = 9;
        }

        tv.setText("" + time);
        return isCarry;
    }

    /**
     * onComing is called when the display shows 00:03:00, onStop when the count runs out or stop
     * is called while running.
     */
    public interface OnStopListener {
        void onStop();

        void onComing();
    }
}
