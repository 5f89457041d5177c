package clean;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Shared looper threads: one for scan callbacks and one for background work, plus the main handler.
 */
public class ThreadHelper {
    private static HandlerThread looperThread = null;
    private static HandlerThread backgroundThread = null;
    private static Handler mainHandler = null;

    public static synchronized Looper getLooper() {
        if (looperThread == null) {
            looperThread = new HandlerThread("clean-looper");
            looperThread.start();
        }
        return looperThread.getLooper();
    }

    public static synchronized Looper getBackgroundLooper() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("clean-background", android.os.Process.THREAD_PRIORITY_BACKGROUND);
            backgroundThread.start();
        }
        return backgroundThread.getLooper();
    }

    public static Looper getWorkLooper() {
        return getBackgroundLooper();
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
