/*
 * Checks, without asking the user, whether the process already holds each given permission, and
 * calls exactly one of the two callbacks. The first permission not granted stops the loop with
 * forbitPermissons. A null array, an empty array or all permissions granted gives passPermissons.
 */
package com.ralnovia.adcontrol;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Checks runtime permissions before a Control call goes on. No permissions (null or empty) asks
 * for nothing and passes.
 */
public class PermissionsUtils {
    private static final PermissionsUtils instance = new PermissionsUtils();

    private PermissionsUtils() {
    }

    public static PermissionsUtils getInstance() {
        return instance;
    }

    public void chekPermissions(Activity activity, String[] permissions, IPermissionsResult permissionsResult) {
        if (permissions != null) {
            for (String permission : permissions) {
                // The check uses this process's own pid and uid, so it reflects grants already
                // made to the app.
                if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    permissionsResult.forbitPermissons();
                    return;
                }
            }
        }
        permissionsResult.passPermissons();
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
