/*
 * Stand-in for the maker's runtime-permission library (com.lib.permission; the same library is also
 * used under the name com.k.permission). It really checks and asks Android for runtime permissions.
 */
package com.lib.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The request engine both package names share: a headless fragment asks Android for the missing
 * permissions and hands back, per permission, granted or denied (and whether the denial is permanent).
 */
public class PermissionRequest extends Fragment {

    public interface Result {
        /** One call per request; the arrays are parallel to the permissions asked for. */
        void onResult(String[] permissions, boolean[] granted, boolean[] permanentlyDenied);
    }

    private static final String TAG = "com.lib.permission.request";
    private static final int REQUEST_CODE = 0x5e1;

    private String[] permissions;
    private Result result;
    private boolean asked;

    public static boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the permissions not yet granted; already granted ones are reported granted at once. */
    public static void request(Activity activity, String[] permissions, Result result) {
        boolean allGranted = hasPermissions(activity, permissions);
        if (allGranted || !(activity instanceof FragmentActivity)) {
            // Nothing to ask (or no fragment host): report the current state.
            boolean[] granted = new boolean[permissions.length];
            boolean[] permanent = new boolean[permissions.length];
            for (int k = 0; k < permissions.length; k++) {
                granted[k] = hasPermissions(activity, new String[]{permissions[k]});
            }
            result.onResult(permissions, granted, permanent);
            return;
        }
        PermissionRequest fragment = new PermissionRequest();
        fragment.permissions = permissions;
        fragment.result = result;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (permissions == null || result == null) {
            // Recreated without a caller: nothing to report to.
            remove();
            return;
        }
        if (!asked) {
            asked = true;
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || result == null) {
            return;
        }
        Activity activity = getActivity();
        boolean[] granted = new boolean[permissions.length];
        boolean[] permanent = new boolean[permissions.length];
        for (int k = 0; k < permissions.length; k++) {
            // An empty result (the request was interrupted) counts from the current state.
            granted[k] = activity != null && hasPermissions(activity, new String[]{permissions[k]});
            permanent[k] = !granted[k] && activity != null
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[k]);
        }
        Result target = result;
        result = null;
        remove();
        target.onResult(permissions, granted, permanent);
    }

    private void remove() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
