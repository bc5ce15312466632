/*
 * Thin wrappers over the Context methods; the permission check returns
 * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
 */
package com.dalrira;

import android.content.Context;

/**
 * Reads a colour resource and checks a permission for a context.
 */
public class ColorHelper {

    public static int getColor(Context context, int colorId) {
        return context.getColor(colorId);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
