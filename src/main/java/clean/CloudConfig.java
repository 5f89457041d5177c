package clean;

import android.content.Context;

import com.pribetix.albumexpert.utils.rubbish.PackageManagerUtils;

/**
 * Frees cached app data on API 23+ (the system-cache clean), through the running application's
 * package manager.
 */
public class CloudConfig {
    private static final CloudConfig INSTANCE = new CloudConfig();

    public static CloudConfig getInstance() {
        return INSTANCE;
    }

    public void freeStorage(long size) {
        Context app = null;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Logger.w("CloudConfig", "no application: " + e.getMessage());
        }
        if (app != null) {
            PackageManagerUtils.freeStorage(app.getPackageManager(), size, null);
        }
    }
}
