package clean;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The media provider as an app with legacy storage (targetSdk 28) sees it: rows keep the file path
 * (_data) they are given, or get one under Pictures, and that file is the row's content.
 */
public class LegacyMediaProvider extends ContentProvider {

    public final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final ContentValues row = new ContentValues(values);
        if (!row.containsKey("_data")) {
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            pictures.mkdirs();
            row.put("_data", new File(pictures, row.getAsString("_display_name")).getPath());
        }
        rows.add(row);
        Uri item = ContentUris.withAppendedId(uri, rows.size());
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
            try {
                return new FileOutputStream(row.getAsString("_data"));
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(item, () -> {
            try {
                return new FileInputStream(row.getAsString("_data"));
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return item;
    }

    private ContentValues row(Uri uri) {
        int index = (int) ContentUris.parseId(uri) - 1;
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentValues row = row(uri);
        if (row == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] values = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            values[i] = row.get(projection[i]);
        }
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = row(uri);
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
