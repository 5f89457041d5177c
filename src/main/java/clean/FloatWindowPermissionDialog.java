/*
 * A dialog that asks the user to grant the draw-over-other-apps permission and shows a floating
 * guide view while they do it. Tapping the access button hides any earlier guide, then checks
 * whether the permission is granted. Most devices use the platform overlay check; one brand is
 * checked by querying permission content providers instead. When the check passes, or on systems
 * older than M, the dialog dismisses and notifies the AccessListener. When the platform check
 * fails, the checkbox is cleared, a main-thread handler message is reposted and the guide is shown
 * again while the dialog stays open. Dismissal clears pending handler messages and hides the
 * guide.
 */
package clean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.widget.FloatingControlView;

public class FloatWindowPermissionDialog extends Dialog implements View.OnClickListener {


    protected Activity activity;
    private FloatingControlView floatingView;
    private ImageView checkBox;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_access:
                if (floatingView != null) {
                    floatingView.hide();
                }

                // An unselected checkbox skips the permission check entirely: the guide is shown
                // and the dialog stays open.
                if (!checkBox.isSelected()) {
                    // Removing before sending leaves at most one pending message 1 on the handler.
                    this.handler.removeMessages(1);
                    this.handler.sendEmptyMessage(1);
                    floatingView = FloatGuideHelper.showFloatPermissionGuide(activity);
                    break;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The brand test is an exact, case-sensitive string match on Build.BRAND.
                    if (Build.BRAND.equals("vivo")) {
                        int mode = queryIqooFloatWindowMode(activity);

                        // A mode of 0 marks the checkbox selected and falls through to the
                        // dismissal below.
                        if (mode == 0) {
                            checkBox.setSelected(true);
                        } else {
                            checkBox.setSelected(false);

                            this.handler.removeMessages(1);
                            this.handler.sendEmptyMessage(1);
                            floatingView = FloatGuideHelper.showFloatPermissionGuide(activity);
                        }
                    } else if (!Settings.canDrawOverlays(activity)) {
                        checkBox.setSelected(false);

                        this.handler.removeMessages(1);
                        this.handler.sendEmptyMessage(1);
                        floatingView = FloatGuideHelper.showFloatPermissionGuide(activity);
                        // Returns instead of breaking, so the dialog stays open and the listener
                        // is not told.
                        return;

                    }
                }

                // Reached when the check passed or the system is below M, where no check runs at
                // all.
                dismiss();

                if (listener != null) {
                    listener.onAccess();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Any failure from the platform dismissal is swallowed, so the handler and guide clean-up
        // below still runs.
        try {
            super.dismiss();
        } catch (Throwable e) {
        }

        handler.removeMessages(2);
        handler.removeMessages(1);

        if (floatingView != null) {
            floatingView.hide();
        }
    }

    /**
     * Bound to the main looper, so its messages are handled on the UI thread whichever thread
     * posts them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private AccessListener listener;


    public interface AccessListener {
        void onAccess();
    }

    // Reads the float window mode from the vivo/iQOO permission providers; 0 means allowed.
    public static int queryIqooFloatWindowMode(Context context) {
        // A null context is reported as 1, the same value as "not allowed".
        if (context == null) return 1;
        try {
            String packageName = context.getPackageName();
            Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp");
            String selection = "pkgname = ?";
            String[] selectionArgs = new String[]{packageName};
            // The selection filters rows to this app's own package name.
            Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.getColumnNames();
                if (cursor.moveToFirst()) {
                    try {
                        // The finally block closes the cursor even when the column lookup throws.
                        return cursor.getInt(cursor.getColumnIndex("currentlmode"));
                    } finally {
                        cursor.close();
                    }
                }
                cursor.close();
                // If the first provider has no matching row, the check falls back to the second
                // one.
                return queryVivoFloatWindowMode(context);
            } else {
                return queryVivoFloatWindowMode(context);
            }
        } catch (Exception e) {
        }
        // Any exception from either query also yields 1.
        return 1;
    }


    private static int queryVivoFloatWindowMode(Context context) {
        try {
            String pkgName = context.getPackageName();
            Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps");
            String selection = "pkgname = ?";
            String[] selectionArgs = new String[]{pkgName};
            Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    try {
                        return cursor.getInt(cursor.getColumnIndex("currentmode"));
                    } finally {
                        cursor.close();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        // Returns 1 when the provider is missing, has no row for this package, or throws.
        return 1;
    }

    protected FloatWindowPermissionDialog() {
        super(null);
    }

}
