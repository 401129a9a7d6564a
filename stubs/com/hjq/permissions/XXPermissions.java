// Stands in for XXPermissions (com.github.getActivity:XXPermissions), which no registry here serves:
// only the grant check and the request the app makes. MANAGE_EXTERNAL_STORAGE is the all-files-access
// grant on Android 11+, the storage permissions below it.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks and requests permissions through a headless fragment, mapping all-files access to the
 * storage permissions below Android 11 and calling back only on a full grant.
 */
public final class XXPermissions {
    private static final String MANAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private final FragmentActivity activity;
    private String[] permissions;

    private XXPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions((FragmentActivity) activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Asks the user; the callback runs once, when every permission is granted afterwards. */
    public void request(OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) {
            if (MANAGE.equals(p) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) return false;
            } else {
                for (String r : runtime(p)) {
                    if (ContextCompat.checkSelfPermission(context, r) != PackageManager.PERMISSION_GRANTED) return false;
                }
            }
        }
        return true;
    }

    private static List<String> runtime(String p) {
        return MANAGE.equals(p) ? Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                : Arrays.asList(p);
    }

    /** Headless fragment that starts the request and receives its outcome. */
    public static class PermissionFragment extends Fragment {
        String[] permissions;
        OnPermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Recreated after the process or configuration changed: the caller is gone.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Arrays.asList(permissions).contains(MANAGE)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + requireContext().getPackageName())), 1);
            } else {
                ArrayList<String> all = new ArrayList<>();
                for (String p : permissions) all.addAll(runtime(p));
                requestPermissions(all.toArray(new String[0]), 1);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            done();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            done();
        }

        private void done() {
            Context context = requireContext();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A partial or refused grant calls nothing here, whereas the library passes partial
            // grants to onGranted with all false and refusals to onDenied.
            if (isGranted(context, permissions)) {
                callback.onGranted(Arrays.asList(permissions), true);
            }
        }
    }
}
