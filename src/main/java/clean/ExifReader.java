package clean;

import android.media.ExifInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the time a photo was taken from its EXIF data.
 */
public class ExifReader {

    /** Milliseconds since the epoch, or 0 when the file has no readable date. */
    public static long readDateTaken(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            String value = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (value == null) {
                value = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
            if (value == null) {
                return 0;
            }
            Date date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(value);
            return date != null ? date.getTime() : 0;
        } catch (ParseException | java.io.IOException | RuntimeException e) {
            return 0;
        }
    }
}
