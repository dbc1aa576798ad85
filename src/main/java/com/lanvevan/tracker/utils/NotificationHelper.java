/*
 * Posts one tappable system notification for a push message and chooses where a tap leads from the
 * push extras. show starts with a PendingIntent that relaunches the app. It swaps that for an
 * alarm-detail or message-detail screen when the extras carry a known numeric type and its id. On
 * API 26 and above it registers the channel, then posts under a fixed id, so each new notification
 * replaces the previous one.
 */
package com.lanvevan.tracker.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.ui.customer.ArmDetailActivity;
import com.lanvevan.tracker.ui.customer.MessageDetialActivity;

import java.util.Map;

public class NotificationHelper {

    /**
     * Every notification goes through this single channel, and the name string is what the system
     * shows for the channel in app settings.
     */
    private static final String CHANNEL_ID = "channel_id";
    public static final String CHANEL_NAME = "chanel_name";

    public static void show(Context context,String title,String msg, Map<String, String> extras) {

        // The default tap target is the app's launch intent. It stays in place when extras are
        // null, the type is empty or unknown, or the matching id is empty.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, Constants.RequestCode.PushNotification,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (extras != null) {
            String type = extras.get("type");
            // type must be a decimal integer string. Integer.parseInt throws NumberFormatException
            // for anything else, nothing here catches it, and show then ends before posting
            // anything.
            if (!TextUtils.isEmpty(type) && Constants.PushMessageType.ALARM == Integer.parseInt(type)) {
                String alarmId = extras.get("alarmid");
                if (!TextUtils.isEmpty(alarmId)) {
                    Intent intent = new Intent(context, ArmDetailActivity.class);
                    // The id is parsed again from extras with Long.parseLong, so a non-numeric
                    // alarmid throws the same way. The detail screen receives it under the extra
                    // key "id".
                    intent.putExtra("id", Long.parseLong(extras.get("alarmid")));
                    // Both targets use the same request code. With FLAG_UPDATE_CURRENT, a later
                    // PendingIntent for the same activity overwrites the extras of the earlier
                    // one, so only the latest id is kept.
                    pendingIntent = PendingIntent.getActivity(context, Constants.RequestCode.PushNotification,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            } else if (!TextUtils.isEmpty(type) && Constants.PushMessageType.MESSAGE == Integer.parseInt(type)) {
                String messageId = extras.get("id");
                if (!TextUtils.isEmpty(messageId)) {
                    Intent intent = new Intent(context, MessageDetialActivity.class);
                    intent.putExtra("messageId", Long.parseLong(extras.get("id")));
                    pendingIntent = PendingIntent.getActivity(context, Constants.RequestCode.PushNotification,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }
        }
       NotificationChannel notificationChannel = null;
        // Channels exist only from API 26; below that the variable stays null and is not used.
        if (Build.VERSION.SDK_INT >= 26){
            notificationChannel = new NotificationChannel(CHANNEL_ID, CHANEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(false);
        }

        Notification notification;
        if (Build.VERSION.SDK_INT >= 26) {
            notification = new Notification.Builder(context, CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.app_icon_180)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
             notification = new NotificationCompat.Builder(context).setContentTitle(title)
                    .setContentText(msg)
                     .setWhen(System.currentTimeMillis())
                     .setSmallIcon(R.drawable.app_icon_180)
                     .setContentIntent(pendingIntent)
                     .build();
        }
        // Assigning the flags replaces whatever flags build() set with FLAG_AUTO_CANCEL alone, so
        // tapping the notification dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26){
            // On API 26 and above the channel must exist before notify, and creating the same
            // channel id again does not add a second channel.
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // Because the id is always 1, each new push overwrites the notification already shown
        // instead of stacking.
        mNotificationManager.notify(1, notification);
    }
}
