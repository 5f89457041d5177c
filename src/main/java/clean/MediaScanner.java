/*
 * Asks the system media scanner to index the given paths and logs each path and its resulting Uri
 * as scans complete. No MIME types are passed, so the scanner infers them from the file
 * extensions. Null or empty input does nothing.
 */
package clean;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner {
    public static void scanMediaFiles(final Context context, String[] paths) {
        if(paths== null || paths.length == 0)
            return;
        MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Logger.verbose("MediaStoreUtil", "onScanCompleted: " + path);
                Logger.verbose("MediaStoreUtil", "uri: " + uri);
            }
        });
    }
}
