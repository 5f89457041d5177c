package clean;

import android.content.Context;

/**
 * The one-time tip over the Sort tab: shown until the tab is first opened.
 */
public class TipPrefs {

    private static final String KEY_SORT_TIP_SHOWN = "key_sort_tip_shown";

    public static boolean shouldShowSortTip(Context context) {
        return !PreferenceUtils.getBoolean(context, KEY_SORT_TIP_SHOWN, false);
    }

    public static void markSortTipShown(Context context) {
        PreferenceUtils.putBoolean(context, KEY_SORT_TIP_SHOWN, true);
    }
}
