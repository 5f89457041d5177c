/*
 * Holds the list of wallpaper group IDs, loaded once from the cloud property file when the
 * singleton is first used. It also holds an enabled flag that starts false and changes only
 * through setEnabled. The list is read as comma-separated integers, and built-in defaults are used
 * when nothing parses.
 */
package clean;

import com.pribetix.albumexpert.App;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WallpaperGroupConfig {

    private static String configFileName = "wallpaper_config.prop";
    private static String groupListKey = "wallpaper_group_list";
    public enum PageDirection {

        INIT_PAGE,
        PREVIOUS_PAGE,
        NEXT_PAGE,
    }

    public enum  PageState {

        INIT_STATE,
        NO_PREVIOUS,
        NO_NEXT,
        NO_MORE,
    }

    private final static int[] DEFAULT_GROUPS = { 39, 33, 24, 26, 23 };

    private boolean enabled;
    private List<Integer> groups;

    private WallpaperGroupConfig() {

        loadGroups();
    }

    private void loadGroups() {

        // Example: the text " 12, x,7" yields [12, 7]. Unparsable items are skipped without
        // notice.
        String groupArrayStr = CloudPropertyManager.getString(App.app, configFileName, groupListKey, "39,33,24,26,23");

        List<Integer> result = new ArrayList<>();
        String[] groupArray = groupArrayStr.split(",");

        for (String item : groupArray) {
            try {
                int group = Integer.parseInt(item.trim());
                result.add(group);
            } catch(Exception e) {
            }
        }

        // Only a value with no parsable item at all falls back to DEFAULT_GROUPS, whose contents
        // match the default string above.
        if (CollectionUtils.isEmpty(result)) {
            int[] defaultGroups = DEFAULT_GROUPS;
            for (int group : defaultGroups) {
                result.add(group);
            }
        }

        // The list is wrapped read-only, so callers of getGroups cannot change the shared list.
        groups = Collections.unmodifiableList(result);

    }

    public static WallpaperGroupConfig getInstance() {

        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class delays construction, and with it the property read, until getInstance is
     * first called. Class initialisation guarantees this happens once.
     */
    private static class InstanceHolder {
        static final WallpaperGroupConfig INSTANCE = new WallpaperGroupConfig();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<Integer> getGroups() {
        return groups;
    }
}
