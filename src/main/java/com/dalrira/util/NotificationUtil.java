/*
 * Posts each notification on one channel that is created before every post, gives each a fresh id
 * from a static counter, and plays the default notification sound on request. The counter is
 * shared by all instances, so notifications posted in the same process do not replace one another;
 * a new process starts again at 1.
 */
package com.dalrira.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;

import java.util.List;

/**
 * Posts the push notifications and plays their sound.
 */
public class NotificationUtil {

    private static final String CHANNEL_ID = "dalrira_push";
    /**
     * Also used as the PendingIntent request code, so each tap intent stays separate instead of
     * being merged by FLAG_UPDATE_CURRENT.
     */
    private static int nextId = 1;
    private final Context context;

    public NotificationUtil(Context context) {
        this.context = context;
    }

    /** A notification whose tap starts the intent (its own, not the extras of a later one). */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not add a second one, so this can safely run
        // on every post.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Updates", NotificationManager.IMPORTANCE_DEFAULT));
        int id = nextId++;
        PendingIntent tap = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
        manager.notify(id, notification);
    }

    /** The image is not fetched: the notification shows its text alone. */
    public void showNotificationMessageWithImage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        showNotificationMessage(title, message, timeStamp, intent);
    }

    public void playNotificationSound() {
        // getRingtone returns null when the default sound cannot be resolved, which is why the
        // result is checked before playing.
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null)
            ringtone.play();
    }

    /** True unless one of the app's processes is in the foreground. */
    public static boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null process list counts as background. Only a process whose name equals the package
        // name matches, so a foreground process of the app that has a suffixed name still reads as
        // background.
        if (processes != null)
            for (ActivityManager.RunningAppProcessInfo process : processes)
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(context.getPackageName()))
                    return false;
        return true;
    }
}
