package clean;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Builds the share sheet for one picture file.
 */
public class ShareIntentBuilder {

    private static ShareIntentBuilder instance;

    public static synchronized ShareIntentBuilder getInstance() {
        if (instance == null) {
            instance = new ShareIntentBuilder();
        }
        return instance;
    }

    private ShareIntentBuilder() {
    }

    /**
     * ACTION_SEND of the image inside a chooser. From Android N the file goes out as a content URI
     * of the app's file provider, readable by the receiver.
     */
    public Intent createShareIntent(Context context, File file) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        send.putExtra(Intent.EXTRA_STREAM, uri);
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return chooser;
    }
}
