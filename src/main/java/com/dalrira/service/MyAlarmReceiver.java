/*
 * Each alarm broadcast starts ServiceClass with a new explicit intent that carries no extras, so
 * nothing from the alarm's intent reaches the service.
 */
package com.dalrira.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The PDF download alarm: each delivery starts ServiceClass.
 */
public class MyAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, ServiceClass.class));
    }
}
