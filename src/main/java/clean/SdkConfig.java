/*
 * Keeps process-wide SDK settings in static fields: the Application, version, channel, debug flag,
 * label and icon resources, and a lazily resolved OAID. Both init and initFromPackage go through
 * initInternal, which fills the fields only on its first run. On every call, initInternal also
 * starts StartupHelper, launches a background thread that runs the process check, sends a report
 * and resolves the OAID, and tries to start the MIIT SDK by reflection. Most getters read the
 * stored Application, so an init call must come first.
 */
package clean;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;

public class SdkConfig {
    private static boolean debugMode;
    private static Application application;
    private static int appVersionCode;

    private static String appVersionName;
    private static String oaid;
    private static String packageName;
    private static String channel;
    /**
     * 0 means not yet known, 1 means the current process name equals the package name, and 2 means
     * it differs.
     */
    private static int packageMatchState;
    private static int labelRes;
    private static int iconRes;
    /**
     * Volatile so that a thread calling initFromPackage sees a flag another thread has already
     * set.
     */
    private static volatile boolean initialized = false;
    /**
     * Bit set built by addFlags; nothing here ever clears it.
     */
    private static int flags = 0;

    /**
     * Meta-data keys are decoded once, when the class loads.
     */
    private static final String debugMetaKey = StringCodec.decode(new byte[]{});
    private static final String channelMetaKey = StringCodec.decode(new byte[]{});
    private static final String oaidMetaKey = StringCodec.decode(new byte[]{});

    /**
     * The no-backup directory is used only on API 21 and above, where getNoBackupFilesDir exists;
     * otherwise the ordinary files directory is returned.
     */
    public static File getDataDir(boolean noBackup) {
        if (noBackup && android.os.Build.VERSION.SDK_INT >= 21) {
            return application.getNoBackupFilesDir();
        } else {
            return application.getFilesDir();
        }
    }

    /**
     * Bits are OR-ed in, so adding the same flag twice has no further effect.
     */
    public static void addFlags(int addFlag) {
        flags |= addFlag;
    }

    /**
     *  初始化上下文
     */
    public static void init(Application app, int versioncode, String versionname, boolean debug, String channel, int labelRes, int iconRes) {
        initInternal(app, versioncode, versionname, debug, channel, labelRes, iconRes);
    }

    /**
     * Does nothing once initialized, and if the package lookup fails nothing is stored. Version,
     * label and icon come from PackageInfo. The debug flag defaults to false and the channel to
     * the package name, unless the application's meta-data holds the matching keys.
     */
    public static void initFromPackage(Context ctx) {
        if (!initialized) {
            try {
                Application app = (Application) ctx.getApplicationContext();
                if (app == null && ctx instanceof Application) {
                    app = (Application) ctx;
                }

                String packageName = app.getPackageName();
                PackageInfo packageInfo = app
                        .getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
                if (packageInfo != null) {
                    int versioncode = packageInfo.versionCode;
                    String versionname = packageInfo.versionName;
                    Bundle metaData = packageInfo.applicationInfo.metaData;
                    int labelRes = packageInfo.applicationInfo.labelRes;
                    int iconRes = packageInfo.applicationInfo.icon;
                    String channel = packageName;
                    boolean testLabel = false;
                    if (metaData != null) {
                        if (metaData.containsKey(debugMetaKey)) {
                            testLabel = metaData.getBoolean(debugMetaKey, false);
                        }

                        if (metaData.containsKey(channelMetaKey)) {
                            channel = metaData.getString(channelMetaKey, packageName);
                        }
                    }
                    initInternal(app, versioncode, versionname, testLabel, channel, labelRes, iconRes);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }

        }
    }


    public static void setOaid(String oaid) {
        synchronized (SdkConfig.class) {
            SdkConfig.oaid = oaid;
        }
    }

    /**
     * The result is cached. If the process name comes back empty, the state stays 0 and the next
     * call checks again.
     */
    public static boolean isMainProcess() {
        if (packageMatchState == 0) {
            String processName =  ProcessUtils.getCurrentProcessName();
            if (!TextUtils.isEmpty(processName)) {
                if (processName.equals(packageName)) {
                    packageMatchState = 1;
                } else {
                    packageMatchState = 2;
                }
            }
        }

        return 1 == packageMatchState;
    }

    public static boolean isDebug() {
        return debugMode;
    }

    public static Context getContext() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getChannel() {
        return channel;
    }

    /**
     * Returns the app version code, fetched through DeviceUtils when the stored value is zero or
     * negative.
     */
    public static int getDeviceLevel() {
        if (appVersionCode <= 0) {
            appVersionCode =  DeviceUtils.getVersionCode(application);
        }

        return appVersionCode;
    }

    /**
     * Any failure, such as an unset context or a missing resource, yields an empty label instead
     * of an exception.
     */
    public static String getAppLabel() {
        String label = "";

        try {
            Context context = getContext();
            Resources resources = context.getResources();
            label = resources.getString(labelRes);
        } catch (Exception ignored) {
        }

        return label;
    }

    public static int getIconRes() {
        return iconRes;
    }

    public static long getTotalMemory() {
        return DeviceUtils.getTotalMemory(application);
    }

    public static long getAvailableStorage() {
        return  DeviceUtils.getAvailableStorage(application);
    }

    public static int getBatteryLevel() {
        return  DeviceUtils.getBatteryLevel(application);
    }

    /**
     * Prefers a value given to setOaid and otherwise reads the oaidMetaKey meta-data entry. The
     * result is cached even when it is empty, so the meta-data is read only once. The null check
     * is not locked, so two threads may both do the lookup and store the same value.
     */
    public static String getOaid() {
        String oaid = SdkConfig.oaid;
        if (oaid == null) {
            try {
                Context context = getContext();
                String packageName = context.getPackageName();
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
                if (info != null) {
                    Bundle metaData = info.applicationInfo.metaData;
                    if (metaData != null) {
                        oaid = metaData.getString(oaidMetaKey, "");
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            if (oaid == null) {
                oaid = "";
            }
            setOaid(oaid);
        }
        return oaid;
    }

    public static PropertyProvider getTrackerConfig() {
        return null;
    }

    /**
     * Only the first call stores the values; later calls keep the first ones but still start the
     * helper, the thread and the SDK load again.
     */
    private static void initInternal(Application app, int versionCode, String versionName, boolean debug, String channel, int labelRes, int iconRes) {
        if(!initialized) {
            application = app;
            appVersionCode = versionCode;
            appVersionName = versionName;
            packageName = app.getPackageName();
            SdkConfig.channel = channel;
            debugMode = debug;
            SdkConfig.labelRes = labelRes;
            SdkConfig.iconRes = iconRes;

            initialized = true;
        }

        StartupHelper.init();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Priority 10 is Android's background thread priority, which keeps this work away
                // from the UI thread.
                android.os.Process.setThreadPriority(10);

                isMainProcess();

                ReportUploader.report(application, "" + 460);

                getOaid();
            }
        }).start();

        // 通过反射初始化 MIIT 移动安全联盟 SDK（若存在）
        loadMiitSdk(app);
    }

    /**
     * Reflection lets this run without the SDK on the classpath; a missing class or method, or a
     * failing call, is silently skipped.
     */
    private static void loadMiitSdk(Application application) {
        try {
            Class clz = Class.forName("com.bun.miitmdid.core.JLibrary");
            Method m = clz.getMethod("InitEntry", Context.class);
            m.invoke(null, application);
        } catch (Exception ignored) {
        }
    }
}
