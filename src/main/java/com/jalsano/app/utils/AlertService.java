/*
 * Static helpers that drive AlarmService through start commands; adding and the four-argument
 * cancel send the same command, as the service decides whether a request adds or removes. The keys
 * are literal strings equal to AlarmService's START_AT, END_AT, PRODUCT_ID and its "KEY_BUNDLE"
 * extra.
 */
package com.jalsano.app.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalsano.app.reaceiver.AlarmReceiver;
import com.jalsano.app.service.AlarmService;

public class AlertService {

    public static void startAlarmService(Context context, int product_id, String alarmTime, String soldOut) {
        Intent intent = new Intent(context, AlarmService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("productId", product_id);
        bundle.putString("start_at", alarmTime);
        bundle.putString("end_at", soldOut);
        intent.putExtra("KEY_BUNDLE", bundle);
        context.startService(intent);
    }

    /**
     * Same as startAlarmService; the service reads a repeat request for the same product and start
     * time as a cancel.
     */
    public static void cancelAlarmService(Context context, int product_id, String alarmTime, String soldOut) {
        startAlarmService(context, product_id, alarmTime, soldOut);
    }

    public static void cancelAlarmService(Context context, int product_id) {

        // Matches only an alarm whose PendingIntent has request code product_id and an
        // AlarmReceiver intent; extras play no part.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmReceiver.class);

        PendingIntent pi = PendingIntent.getBroadcast(context, product_id, i, 0);
        am.cancel(pi);
    }
}
