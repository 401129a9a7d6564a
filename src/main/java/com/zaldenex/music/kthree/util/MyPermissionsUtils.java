package com.zaldenex.music.kthree.util;

import android.app.Activity;

import com.hjq.permissions.XXPermissions;

/**
 * Runs an action that needs permissions: at once when granted, else after the user grants them.
 */
public class MyPermissionsUtils {

    public interface HavePermissionListener {
        void havePermission();
    }

    public static void requestPermissionsTurn(Activity activity, HavePermissionListener listener, String... permissions) {
        // When all are granted already, the listener runs synchronously, before this method
        // returns.
        if (XXPermissions.isGranted(activity, permissions)) {
            listener.havePermission();
        } else {
            XXPermissions.with(activity).permission(permissions).request((granted, all) -> listener.havePermission());
        }
    }
}
