/*
 * Builds the notification for incoming Parse pushes by overriding getNotification, which the Parse
 * broadcast receiver calls with the push intent; the JSON payload is in the "com.parse.Data"
 * extra. A challenge payload whose match has a non-empty id and username opens
 * ActivityChallengeDialog at once if the app is in the foreground. Separately, when the
 * notification preference is on, the payload is parsed as both a challenge and a match-ball
 * update, and the first that qualifies becomes a notification that opens ActivityMain. Returning
 * null means no notification is posted.
 */
package com.cysalor.sssq.helpers;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cysalor.sssq.R;
import com.cysalor.sssq.activities.ActivityChallengeDialog;
import com.cysalor.sssq.activities.ActivityMain;
import com.cysalor.sssq.models.PushNotificationReciever;
import com.cysalor.sssq.models.WSMatchBall;
import com.cysalor.sssq.settings.AppSettings;
import com.parse.ParsePushBroadcastReceiver;

import java.util.List;

public class Receiver extends ParsePushBroadcastReceiver {
    /**
     * One Gson instance is reused for every parse in this receiver.
     */
    Gson gson = new Gson();

    @Override
    protected Notification getNotification(Context context, Intent intent) {
        if (context != null) {
            String datas = intent.getExtras().getString("com.parse.Data");
            PushNotificationReciever match = null;
            // Malformed JSON is logged and leaves match null, which skips the dialog.
            try {
                match = gson.fromJson(datas, PushNotificationReciever.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (match != null && match.match != null) {
                // The notification check further down also rejects the literal text "null" as a
                // username, which this dialog check does not.
                if (!match.match.id.isEmpty() && match.match.username != null && !match.match.username.isEmpty()) {
                    // The dialog starts only when this app's task is on top; otherwise only the
                    // notification path below can act.
                    if (isAppForeground(context)) {
                        Intent challengeDialog = new Intent(context, ActivityChallengeDialog.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", match.match.user_id);
                        bundle.putString("username", match.match.username);
                        bundle.putString("category", match.match.category);
                        challengeDialog.putExtras(bundle);
                        // Needed because a receiver's Context is not an Activity, and starting an
                        // activity from it requires a new task.
                        challengeDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(challengeDialog);
                    }
                }
            }
        }
        // Runs even after the dialog was started, so a foreground challenge can produce both a
        // dialog and a notification.
        if (AppSettings.getNotificationsPrefs(context)) {
            String datas = intent.getExtras().getString("com.parse.Data");
            PushNotificationReciever match = null;
            WSMatchBall matchball = null;
            // The same JSON is tried against both models; a payload that fits neither leaves both
            // null, and the method returns null.
            try {
                match = gson.fromJson(datas, PushNotificationReciever.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            try {
                matchball = gson.fromJson(datas, WSMatchBall.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            Intent myIntent = new Intent(context, ActivityMain.class);

            PendingIntent pi = PendingIntent.getActivity(context, 0, myIntent, 16);

            // A valid challenge returns first, so the match-ball check is only reached when there
            // is none.
            if (match != null && match.match != null) {
                if (!match.match.id.isEmpty() && match.match.username != null && !match.match.username.isEmpty() && !match.match.username.equals("null")) {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle(match.match.username + " has challenged you to a match.")
                                    .setContentText("Play now!")
                                    .setContentIntent(pi)
                                    .setAutoCancel(true);
                    return mBuilder.build();
                }
            }
            if (matchball != null && matchball.matchball != null) {
                // Only a max of exactly 10 or 20 gives the refresh notification; a max of 15, for
                // example, falls through to null.
                if (matchball.matchball.max == 10 || matchball.matchball.max == 20) {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle("Your Match Balls have been refreshed. Play Now!")
                                    .setContentText("Play now!")
                                    .setContentIntent(pi)
                                    .setAutoCancel(true);
                    return mBuilder.build();
                }
            }
        }
        return null;
    }

    /**
     * Compares the package of the top task's top activity with this app's package; an empty task
     * list makes the method answer true.
     */
    public boolean isAppForeground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task returns at most the frontmost one.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                return false;
            }
        }
        return true;
    }
}
