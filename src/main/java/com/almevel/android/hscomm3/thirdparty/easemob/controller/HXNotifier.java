/*
 * Posts a single status bar notification for incoming chat messages when no tracked activity is in
 * the foreground. HXSDKHelper feeds each new message into onNewMsg. That method skips the message
 * when the app has a foreground activity, personal messages are off or night mode is on; otherwise
 * it bumps a counter and replaces the notification with the latest text. reset zeroes the counter
 * and removes the notification. Both methods lock on the instance, so the counter stays consistent
 * across threads.
 */
package com.almevel.android.hscomm3.thirdparty.easemob.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.Settings;
import com.almevel.android.hscomm3.comm.activity.HomeActivity;

/**
 * @类说明： 聊天新消息的通知栏通知，应用在前台时不发
 */
public class HXNotifier {

    /**
     * Fixed id shared by the notification and its PendingIntent request code, so each new message
     * replaces the previous notification instead of stacking.
     */
    private static final int NOTIFY_ID = 0x4858;
    private static final String CHANNEL_ID = "hx_chat";

    /**
     * Application context, so holding it does not keep any activity alive.
     */
    private final Context appContext;
    /**
     * Counts messages since the last reset; it is shown as the notification number.
     */
    private int newMsgCount;

    public HXNotifier(Context context) {
        appContext = context.getApplicationContext();
    }

    public synchronized void onNewMsg(EMMessage message) {
        if (message == null || HXSDKHelper.getInstance().hasForegroundActivity()
                || !Settings.isAccecptPersonalMsg(appContext) || Settings.isNightMode(appContext)) {
            return;
        }
        newMsgCount++;
        String content;
        if (message.getType() == EMMessage.Type.TXT) {
            // Text messages show their own body; the cast relies on TXT messages carrying a
            // TextMessageBody.
            content = ((TextMessageBody) message.getBody()).getMessage();
        } else {
            // Image maps to the picture string and voice to the voice string; every other non-text
            // type maps to the video string.
            content = appContext.getString(message.getType() == EMMessage.Type.IMAGE ? R.string.picture
                    : message.getType() == EMMessage.Type.VOICE ? R.string.voice : R.string.video);
        }
        Intent intent = new Intent(appContext, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT refreshes the existing PendingIntent. FLAG_IMMUTABLE is required on
        // Android 12 and later.
        PendingIntent pi = PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Sound and vibration bits are added from user settings. With both settings off, defaults
        // stays 0 and the notification makes no sound and no vibration.
        int defaults = 0;
        if (Settings.isVoice(appContext)) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (Settings.isVibration(appContext)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26 onward. Creating a channel with an id that already exists
        // does not duplicate it, so repeating the call for each message does no harm.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    appContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(appContext.getString(R.string.app_name))
                .setContentText(content)
                .setTicker(content)
                .setNumber(newMsgCount)
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .build();
        // Posted under the same id each time, so the notification updates in place.
        manager.notify(NOTIFY_ID, notification);
    }

    /**
     * 清除通知栏的聊天通知
     */
    public synchronized void reset() {
        // Zeroed before cancelling, so the next message starts the count at 1.
        newMsgCount = 0;
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFY_ID);
    }
}
