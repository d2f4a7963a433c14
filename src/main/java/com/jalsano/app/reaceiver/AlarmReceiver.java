/*
 * Turns an alarm broadcast into a notification. onReceive reads the start time, end time and
 * product id from the "KEY_BUNDLE" extra, logs them, and calls addNotificaction, which builds a
 * notification whose tap opens the flash-sale list when the product id is 0 and the single product
 * screen otherwise, forwarding the same bundle. The product id doubles as the notification id and
 * the pending intent's request code.
 */
package com.jalsano.app.reaceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jalsano.app.R;
import com.jalsano.app.activities.SecondKillListActivity;
import com.jalsano.app.activities.SingleProductActivity;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";
    /**
     * Set on each broadcast before addNotificaction runs, since that method reads it for the
     * system service, the intents and the builder.
     */
    private Context context;

    @Override
    public void onReceive(Context context, final Intent intent) {
        Log.d(TAG, "Get Broadcat");
        // Without this extra, bundle is null and the next line throws outside the try block.
        Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
        String startAt = bundle.getString("start_at");
        // getInt yields 0 when the key is absent, which later selects the list screen.
        int productId = bundle.getInt("productId");
        String endAt = bundle.getString("end_at");
        Log.d(TAG, "startAt:" + startAt + "\nendAt:" + endAt + "\nproductId" + productId);
        this.context = context;
        try {
            addNotificaction("示例商城", "您关注的商品马上开始秒杀，快来抢购吧！", productId, bundle);
        } catch (NullPointerException ex) {
            Log.d(TAG, "NullPointerException" + ex.getMessage());
        }

    }

    private void addNotificaction(String title, String concent, int notifyId, Bundle bundle) {
        Log.d(TAG, "title===" + title +
                "\nconcent" + concent);
        Notification notification = null;
        NotificationManager manger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = null;
        if (bundle.getInt("productId") == 0) {
            intent = new Intent(context, SecondKillListActivity.class);
            intent.putExtra("KEY_BUNDLE", bundle);
        } else {
            intent = new Intent(context, SingleProductActivity.class);
            intent.putExtra("KEY_BUNDLE", bundle);
        }
        // The notification id is the request code, so each notification keeps its own pending
        // intent, and one that replaces a notification of the same id brings its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new Notification.Builder(context)
                .setAutoCancel(true)//设置通知被打开后会自动消失  用户点开通知后，通知才会消失
                .setContentTitle(title)
                .setContentText(concent)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .build();
        //设置执行声音通知默认可用 设置通知铃声的参数还可以是Notification.DEFAULT_ALL：全部默认
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后自动清除通知
        // A notification with the same id replaces the earlier one: two alarms for product 7 leave
        // one notification, and all id-0 alarms share a single slot.
        manger.notify(notifyId, notification);

    }
}
