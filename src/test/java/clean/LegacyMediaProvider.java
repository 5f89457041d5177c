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
import java.util.Collections;
import java.util.List;

/**
 * The media provider as an app with legacy storage (targetSdk 28) sees it: rows keep the file path
 * (_data) they are given, or get one under Pictures, and that file is the row's content. A query
 * on a collection lists every row, in pages ("... offset n" ends the order); denied, it throws.
 * A delete by path ("_data= ?") drops that row.
 */
public class LegacyMediaProvider extends ContentProvider {

    public final List<ContentValues> rows = new ArrayList<>();
    public boolean denied;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final ContentValues row = new ContentValues(values);
        row.put("_id", rows.size() + 1);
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
        if (denied) {
            throw new SecurityException("no storage permission");
        }
        List<ContentValues> found;
        if (String.valueOf(uri.getLastPathSegment()).matches("\\d+")) {
            ContentValues row = row(uri);
            if (row == null) {
                return null;
            }
            found = Collections.singletonList(row);
        } else {
            String[] words = String.valueOf(sortOrder).split(" ");
            int n = words.length;
            int from = n > 1 && words[n - 2].equals("offset") ? Integer.parseInt(words[n - 1]) : 0;
            found = rows.subList(Math.min(from, rows.size()), rows.size());
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : found) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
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
        int before = rows.size();
        if ("_data= ?".equals(selection)) {
            rows.removeIf(row -> selectionArgs[0].equals(row.getAsString("_data")));
        }
        return before - rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
