package clean;

import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Name of the process this code runs in.
 */
public class ProcessUtils {

    public static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return android.app.Application.getProcessName();
        }
        // Before Android P: the kernel's command line of this process, up to the first NUL.
        try (FileInputStream in = new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline")) {
            byte[] buf = new byte[256];
            int len = in.read(buf);
            int end = 0;
            while (end < len && buf[end] != 0) {
                end++;
            }
            return end > 0 ? new String(buf, 0, end, "UTF-8") : null;
        } catch (IOException e) {
            return null;
        }
    }
}
