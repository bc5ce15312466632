/*
 * Sends ordinary system broadcasts limited to this app's package, through the application context.
 */
package com.dalrira;

import android.content.Context;
import android.content.Intent;

/**
 * Sends broadcasts that only this app's receivers get.
 */
public class LocalBroadcastHelper {

    private final Context context;

    private LocalBroadcastHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocalBroadcastHelper getInstance(Context context) {
        return new LocalBroadcastHelper(context);
    }

    public void sendBroadcast(Intent intent) {
        // setPackage also changes the caller's Intent, and only receivers in this package get the
        // broadcast.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
