package clean;

import android.database.Cursor;

public class CursorUtils {

    public static void close(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
    }
}
