package clean;

import android.content.Context;

/**
 * Reports an app event code to the maker's server. No such server is reachable here, so the
 * report is written to the log only.
 */
public class ReportUploader {

    public static void report(Context context, String code) {
        Logger.debug("ReportUploader", "report " + code + " from " + (context == null ? null : context.getPackageName()));
    }
}
