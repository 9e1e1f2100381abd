/*
 * Turns any broadcast it receives into an auto-cancelling notification asking the user to collect
 * a daily bonus; tapping it opens ActivityMain. The intent's contents are ignored. Because the
 * notification ID 31886 is fixed, a second broadcast replaces the earlier notification instead of
 * adding another.
 */
package com.cysalor.sssq.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.cysalor.sssq.R;
import com.cysalor.sssq.activities.ActivityMain;

public class InternalDailyBonusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent myIntent = new Intent(context, ActivityMain.class);

        PendingIntent pi = PendingIntent.getActivity(context, 0, myIntent, 16);

        int notificationID = 31886;

        Notification n = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Collect your Daily Bonus!")
                .setContentIntent(pi)
                .setAutoCancel(true).build();

        nm.notify(notificationID, n);
    }

}
