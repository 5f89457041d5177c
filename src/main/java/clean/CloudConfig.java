package clean;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.utils.rubbish.PackageManagerUtils;

/**
 * Frees cached app data on API 23+ (the system-cache clean).
 */
public class CloudConfig {
    private static final CloudConfig INSTANCE = new CloudConfig();

    public static CloudConfig getInstance() {
        return INSTANCE;
    }

    public void freeStorage(long size) {
        PackageManagerUtils.freeStorage(App.app.getPackageManager(), size, null);
    }
}
