package clean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Residual rules beyond the rule database and the cloud; no such rules ship, so nothing is found.
 */
public class ExtraRuleScanner {

    public static List<ResidualItem> scanExtraRules(Context context, StorageVolumes.VolumeInfo volume,
                                                    List<String> installedPackages, String[] childNames) {
        return new ArrayList<ResidualItem>();
    }
}
