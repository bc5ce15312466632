/*
 * Reports a device as rooted when its build tags contain "test-keys" or when any listed su path
 * exists, stopping at the first hit.
 */
package com.dalrira.roottools;

import android.os.Build;

import java.io.File;

/**
 * The rooted-device check.
 */
public class RootTools {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su",
            "/system/app/Superuser.apk"};

    /** True on a device built with test keys or holding an su binary. */
    public static boolean isRootAvailable() {
        // The null check keeps contains from throwing when TAGS is unset.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
            return true;
        for (String path : SU_PATHS)
            if (new File(path).exists())
                return true;
        return false;
    }
}
