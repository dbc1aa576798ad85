/*
 * Takes each incoming FCM message, logs its id, sender, notification title and body and data map
 * as one line, then shows it through NotificationHelper.show.
 */
package com.lanvevan.tracker.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanvevan.tracker.utils.NotificationHelper;

public class ItFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCMMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Data-only messages carry no notification part, so title and body become null and are
        // passed on to the helper as null.
        RemoteMessage.Notification notification = message.getNotification();
        String title = notification != null ? notification.getTitle() : null;
        String messageInfo = notification != null ? notification.getBody() : null;
        StringBuilder builder = new StringBuilder();
        builder.append("messageId:"+message.getMessageId());
        builder.append(",from:"+message.getFrom());
        builder.append(",title:"+title);
        builder.append(",message:"+messageInfo);
        builder.append(",data:"+message.getData());
        Log.d(TAG,"###Receive message:"+builder.toString());

        // The raw data map goes along with the title and body.
        NotificationHelper.show(this, title, messageInfo,message.getData());
    }
}
