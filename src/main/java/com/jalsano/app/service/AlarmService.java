/*
 * Keeps wake-up alarms for timed sale reminders, toggling one product's reminder for a start time
 * on each start command and merging reminders that share a start time. onStartCommand reads the
 * times and product id from the "KEY_BUNDLE" extra and asks setFlashAlarmList which action to
 * take. It then does nothing more, sets a single-product alarm, or sets one shared list alarm that
 * carries product id 0. The list, its entries' flags, mProductId and isRepeatSet persist across
 * start commands for the life of the service instance.
 */
package com.jalsano.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import com.jalsano.app.mvpmodels.FlashAlarm;
import com.jalsano.app.reaceiver.AlarmReceiver;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.UGTime;

import java.util.ArrayList;

public class AlarmService extends Service {

    public static final String START_AT = "start_at";
    public static final String END_AT = "end_at";
    public static final String PRODUCT_ID = "productId";

    public static final int FLASH_LIST = 0;
    public static final int CANCEL = 1;
    public static final int ADD_ALARM = 2;

    /**
     * Every alarm this service has set; entries are only re-flagged, never removed, so each
     * decision scans them all by start time. The code sets remind status 1 on a cancelled
     * reminder, 0 on one folded into a list alarm, and 2 on one re-armed as the sole product
     * alarm.
     */
    private ArrayList<FlashAlarm> flashAlarmList = new ArrayList<>();
    /**
     * Product id the chosen action uses, written by setFlashAlarmList before onStartCommand builds
     * the alarm; it differs from the incoming id when cancelling one product re-arms another.
     */
    private int mProductId;
    /**
     * True only on the re-arm path, where the list already holds the product's entry, so
     * onStartCommand must not append a second one.
     */
    private boolean isRepeatSet = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("AlarmService", "onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The caller must supply this bundle; it is dereferenced without a check.
        Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");

        AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        String start_at = bundle.getString(START_AT);
        int productId = bundle.getInt(PRODUCT_ID);
        String end_at = bundle.getString(END_AT);

        Log.d("AlarmService", "" + start_at);
        Log.d("AlarmService", "startAt:" + start_at + "\n" + "endAt:" + end_at + "\nproductId" + productId);
        Intent i = new Intent(this, AlarmReceiver.class);
        Bundle alarmBundle = new Bundle();

        PendingIntent pi;
        // The decision must run first, since it may cancel alarms and rewrite mProductId and
        // isRepeatSet, which the branches below read.
        int ret = setFlashAlarmList(productId, end_at, start_at);
        switch (ret) {
            case CANCEL:
                break;
            case ADD_ALARM://调用广播添加到单品页
                alarmBundle.putString(START_AT, start_at);
                alarmBundle.putString(END_AT, end_at);
                alarmBundle.putInt(PRODUCT_ID, mProductId);
                Log.d("AlarmService", "提醒到" + mProductId);
                i.putExtra("KEY_BUNDLE", alarmBundle);
                // The request code adds the product id to the int cast of
                // UGTime.decodeTime(start_at), so different products at one start time get
                // distinct PendingIntents; with flags 0 a matching existing PendingIntent is
                // returned with its original extras.
                pi = PendingIntent.getBroadcast(this, (int) UGTime.decodeTime(start_at) + mProductId, i, 0);
                am.set(AlarmManager.RTC_WAKEUP, UGTime.getAlarmTime(start_at), pi);

                if (!isRepeatSet)
                    flashAlarmList.add(new FlashAlarm(start_at, end_at, am, pi, mProductId, ret, false));
                break;

            case FLASH_LIST: //调用广播添加到列表

                alarmBundle.putString(START_AT, start_at);
                alarmBundle.putString(END_AT, end_at);
                // Product id 0 in the broadcast marks the shared alarm covering several products
                // at this start time, while the list entry still records mProductId.
                alarmBundle.putInt(PRODUCT_ID, 0);
                i.putExtra("KEY_BUNDLE", alarmBundle);

                pi = PendingIntent.getBroadcast(this, 0 + (int) UGTime.decodeTime(start_at), i, 0);
                am.set(AlarmManager.RTC_WAKEUP, UGTime.getAlarmTime(start_at), pi);

                flashAlarmList.add(new FlashAlarm(start_at, end_at, am, pi, mProductId, ret, false));
                break;

            default:
                break;
        }

        Log.d("AlarmService", "mProductId" + mProductId);
        Log.d("AlarmService", "" + SystemClock.elapsedRealtime());
        return START_NOT_STICKY; //服务被杀后不再重启
    }

    /**
     * A request whose start time and product match an entry not at status 1 is a cancel; anything
     * else is an add. Example: cancelling A at time T when B holds the only other status-0 entry
     * at T sets A to status 1, cancels B's alarm, moves B to status 2 and returns ADD_ALARM so B
     * gets a product alarm again.
     */
    private int setFlashAlarmList(int productId, String end_at, String start_at) {

        int ret = ADD_ALARM; //要做的动作（1 表示取消  0 表示加到列表 2加到跳转）

        for (int j = 0; j < flashAlarmList.size(); j++) {
            Log.d("AlarmService", "商品id" + flashAlarmList.get(j).getProduct_id() + "time" + flashAlarmList.get(j).getStart_at() + "提醒状态" + flashAlarmList.get(j).getRemindStatus());
        }

        //1.取消列表提醒
        for (int i = 0; i < flashAlarmList.size(); i++) {
            if ((flashAlarmList.get(i).getStart_at().equals(start_at) && flashAlarmList.get(i).getRemindStatus() != 1) && flashAlarmList.get(i).getProduct_id() == productId) {
                ret = CANCEL;//是同一期同一商品点取消提醒
                cancelAlarmService(this, flashAlarmList.get(i).getPi());
                flashAlarmList.get(i).setIsCancel(true);
                flashAlarmList.get(i).setRemindStatus(1);//取消提醒
            }
        }
        if (ret == CANCEL) { //同一期同一商品点取消提醒
            Log.d("AlarmService", "取消推送 商品id" + productId);
            //存在列表中与本期相同的推送吗
            int sameTimeAlarmSize = 0;//列表中与本期相同的推送个数
            int itemPos = 0;//存在重复时重复的位置（当下面的if里只有一个相同的推送时会使用）
            //重复个数大于1时使用下面的isAllCancel
            Boolean isAllCancel = true;//list中有相同的推送数量大于1时  判断是否全部都被取消了

            // itemPos ends on the last matching entry, which is the one used when exactly one
            // matches.
            for (int k = 0; k < flashAlarmList.size(); k++) { //与列表中的相同时间是否已经设好了提醒
                Log.d("AlarmService", "商品id" + flashAlarmList.get(k).getProduct_id() + "time" + flashAlarmList.get(k).getStart_at() + "提醒状态" + flashAlarmList.get(k).getRemindStatus());
                if ((flashAlarmList.get(k).getStart_at().equals(start_at)) && flashAlarmList.get(k).getRemindStatus() == 0) {//如果存在相同的时间且这个推送状态 为推送
                    sameTimeAlarmSize++;
                    itemPos = k;
                    if (!flashAlarmList.get(k).isCancel()) {
                        isAllCancel = false;
                    }
                }
            }
            if (sameTimeAlarmSize == 1) {//存在本场的推送
                Log.d("AlarmService", "存在跳转的列表的推送  取消推送 添加跳转的商品id" + flashAlarmList.get(itemPos).getProduct_id());
                cancelAlarmService(this, flashAlarmList.get(itemPos).getPi());//取消当前推送 并同时设好跳转
                flashAlarmList.get(itemPos).setIsCancel(false);

                ret = ADD_ALARM;
                flashAlarmList.get(itemPos).setRemindStatus(2);
                mProductId = flashAlarmList.get(itemPos).getProduct_id();
                isRepeatSet = true;
            } else if (sameTimeAlarmSize > 1 && isAllCancel) {//添加多条时跳转本场
                Log.d("AlarmService", "isAllCancel = true 重新设置跳转到列表的");
                ret = FLASH_LIST;
                mProductId = flashAlarmList.get(itemPos).getProduct_id();
                flashAlarmList.get(itemPos).setRemindStatus(1);
            }

        } else {
            Log.d("AlarmService", "添加推送 商品id" + productId);
            //是否存在这一期不同商品的 有取消
            int isSameFlashSize = 0;
            for (int k = 0; k < flashAlarmList.size(); k++) {
                // Each other product's live reminder at this start time has its alarm cancelled
                // and is folded into the list alarm the caller sets next.
                if ((flashAlarmList.get(k).getStart_at().equals(start_at) && flashAlarmList.get(k).getRemindStatus() != 1) && flashAlarmList.get(k).getProduct_id() != productId) {
                    isSameFlashSize++;
                    cancelAlarmService(this, flashAlarmList.get(k).getPi());
                    flashAlarmList.get(k).setIsCancel(true);
                    flashAlarmList.get(k).setRemindStatus(0);//设为推送到列表
                }
            }
            // One or more folded reminders means the new one joins them on the list alarm; none
            // means a plain alarm for this product.
            if (isSameFlashSize >= 1) {//存在
                Log.d("AlarmService", "存在本场的推送 取消该推送 设置到列表 ");
                mProductId = productId;
                ret = FLASH_LIST;

            } else if (isSameFlashSize == 0) {//不存在
                Log.d("AlarmService", "不存在本场的推送 设置到单品页 商品id" + productId);
                mProductId = productId;
                ret = ADD_ALARM;
                isRepeatSet = false;
            } else {
                Log.d("AlarmService", "存在本场的跳转到列表的推送 取消该推送 设置到列表 ");
                isRepeatSet = false;
            }
        }
        return ret;
    }

    /**
     * 取消提醒
     *
     * @param context
     * @param pi
     */
    public void cancelAlarmService(Context context, PendingIntent pi) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("AlarmService", "onDestroy");
        // Cancels the alarm of every listed entry, whatever its status, when the service is
        // destroyed.
        for (int i = 0; i < flashAlarmList.size(); i++) {
            cancelAlarmService(this, flashAlarmList.get(i).getPi());
        }
    }
}
