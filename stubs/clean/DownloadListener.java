/*
 * Stand-in for the maker's ad SDK (org.hulk mediation), whose types the app keeps in package clean.
 * No ad network is reachable here: ads never fill.
 */
package clean;

public interface DownloadListener {

    default void onDownloadStart(String packageName) {
    }

    default void onDownloadStarted(String packageName) {
    }

    default void onDownloadFinished(String packageName) {
    }

    default void onDownloadFailed(String packageName) {
    }

    default void onDownloadComplete(String packageName) {
    }

    default void onDownloadStateChanged(String packageName) {
    }

    default void onInstalled(String packageName) {
    }
}
