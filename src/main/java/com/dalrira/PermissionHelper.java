/*
 * Calls Activity.requestPermissions directly, so the answer goes to the activity and not to a
 * fragment.
 */
package com.dalrira;

import android.app.Activity;

/**
 * Asks for permissions; the answer reaches the activity's onRequestPermissionsResult.
 */
public class PermissionHelper {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
