/*
 * Posts a notification with the app icon and default sound; tapping it sends the supplied Intent
 * as a broadcast and then dismisses the notification.
 */
package com.rendaro.haojia.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.R;
import com.rendaro.haojia.thirdparty.Logger;

public class PushNotificationHelper {

    public void showNotification(String title, String content, Intent receiverIntent) {
        // An empty or null title posts nothing, while empty content is allowed.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // The same id 0 serves as the PendingIntent request code and the notification id, so each
        // call replaces the notification already shown, and FLAG_CANCEL_CURRENT cancels the
        // earlier PendingIntent so only the newest Intent extras are delivered.
        int id = 0;
        Logger.logWithTag("PushNotificationHelper", "id:" + id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getAppContext());
        builder.setSmallIcon(R.mipmap.icon_haojia)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(content)
                .setDefaults(NotificationCompat.DEFAULT_SOUND);
        // getBroadcast means receiverIntent must address a BroadcastReceiver, not an Activity.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), id, receiverIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        NotificationManager mNotificationManager = (NotificationManager) MyApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, builder.build());
    }


}
