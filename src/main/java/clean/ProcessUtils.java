package clean;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.pribetix.albumexpert.App;

import java.util.List;

/**
 * Name of the process this code runs in.
 */
public class ProcessUtils {

    public static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return android.app.Application.getProcessName();
        }
        if (App.app == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) App.app.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
