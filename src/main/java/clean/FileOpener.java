package clean;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileOpener {

    /**
     * Opens a data file by name: the copy in the app's files dir when there is one, otherwise the
     * asset of that name.
     */
    public static InputStream open(Context context, String name) throws FileNotFoundException {
        File file = new File(context.getFilesDir(), name);
        if (file.exists()) {
            return new FileInputStream(file);
        }
        try {
            return context.getAssets().open(name);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new FileNotFoundException(name);
        }
    }

    /**
     * Shows the file in another app (ACTION_VIEW). From Android N the file goes out as a content
     * URI of the app's file provider, as a file URI would throw FileUriExposedException.
     */
    public static void open(Activity activity, File file) {
        if (activity == null || file == null) {
            return;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w("FileOpener", "no viewer for " + file);
        }
    }
}
