/*
 * Two stateless static queries about one permission on a given activity; neither of them asks the
 * user for anything.
 */
package com.belbeza.gsma.permission;

import android.app.Activity;
import android.os.Build;
import android.os.Process;

/**
 * Runtime permission checks on the game's activity.
 */
public class RuntimePermissions {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // Below API 23 the version test short-circuits to false, so the activity method, which
        // that level lacks, is never called.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int hasPlatformPermission(Activity activity, String permission) {
        return activity.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
