package clean;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Finds photos that look alike. The photos are read from MediaStore and walked newest first; each
 * gets a 64-bit difference hash (dHash) of a small sampled decode. A photo joins an open group
 * when its hash is within the allowed Hamming distance of the group's first photo and it was
 * taken close in time to the group's last photo. A group enters the result list once it holds
 * two photos.
 */
public class SimilarImageFinder {

    private static final String TAG = "SimilarImageFinder";

    /** Similarity used when the caller passes 0.0: at most 10 of the 64 hash bits differ. */
    static final double DEFAULT_THRESHOLD = 0.85;

    /** A group stays open while the next photo was taken at most this long after its last one. */
    static final long MAX_TIME_GAP_MS = 60 * 60 * 1000L;

    /** The decode is sampled down, but its short side is kept at this size or more. */
    private static final int MIN_DECODE_SIDE = 64;

    private static final int HASH_COLUMNS = 9;
    private static final int HASH_ROWS = 8;

    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_MODIFIED
    };

    /**
     * Scans on the calling thread. The callback first gets the live group list, then each image as
     * it joins a group, and always onScanFinished once, also when the query fails.
     *
     * @param threshold similarity in (0, 1]; 0.0 means the default
     */
    public static void scan(Context context, SimilarScanCallback callback, double threshold) {
        List<ImageGroup> groups = new ArrayList<>();
        try {
            callback.onGroupsChanged(groups);
            int maxDistance = maxDistance(threshold);
            List<ImageItem> photos = queryPhotos(context);
            List<Cluster> open = new ArrayList<>();
            int total = photos.size();
            for (int i = 0; i < total; i++) {
                ImageItem photo = photos.get(i);
                Long hash;
                try {
                    hash = hashOf(photo.path);
                } catch (Throwable t) {
                    Logger.error(TAG, "hash failed: " + photo.path);
                    continue;
                }
                if (hash == null) {
                    continue;
                }
                int progress = (i + 1) * 100 / total;
                // Photos run newest first, so a group closes once the next photo is too much older.
                Iterator<Cluster> it = open.iterator();
                while (it.hasNext()) {
                    if (it.next().lastTime - photo.dateTaken > MAX_TIME_GAP_MS) {
                        it.remove();
                    }
                }
                Cluster match = null;
                int best = Integer.MAX_VALUE;
                for (Cluster cluster : open) {
                    int distance = Long.bitCount(cluster.hash ^ hash);
                    if (distance <= maxDistance && distance < best) {
                        best = distance;
                        match = cluster;
                    }
                }
                if (match == null) {
                    Cluster cluster = new Cluster();
                    cluster.hash = hash;
                    cluster.lastTime = photo.dateTaken;
                    cluster.group = new ImageGroup();
                    cluster.group.time = photo.dateTaken;
                    cluster.group.images.add(photo);
                    open.add(cluster);
                    continue;
                }
                match.lastTime = photo.dateTaken;
                match.group.images.add(photo);
                if (match.group.images.size() == 2) {
                    groups.add(match.group);
                    callback.onImageFound(match.group, match.group.images.get(0), progress);
                }
                callback.onImageFound(match.group, photo, progress);
            }
        } catch (Throwable t) {
            Logger.error(TAG, "similar scan failed: " + t);
        } finally {
            callback.onScanFinished(groups);
        }
    }

    static int maxDistance(double threshold) {
        if (threshold <= 0.0 || threshold > 1.0) {
            threshold = DEFAULT_THRESHOLD;
        }
        return (int) Math.round((1.0 - threshold) * (HASH_COLUMNS - 1) * HASH_ROWS);
    }

    /**
     * Existing, non-empty image files, newest first. A missing date taken falls back to the
     * modification date.
     */
    private static List<ImageItem> queryPhotos(Context context) {
        List<ImageItem> photos = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor == null) {
            return photos;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                if (!file.isFile()) {
                    continue;
                }
                ImageItem item = new ImageItem();
                item.path = path;
                item.size = cursor.isNull(1) ? 0 : cursor.getLong(1);
                if (item.size <= 0) {
                    item.size = file.length();
                }
                if (item.size <= 0) {
                    continue;
                }
                item.dateTaken = cursor.isNull(2) ? 0 : cursor.getLong(2);
                if (item.dateTaken <= 0) {
                    item.dateTaken = cursor.isNull(3) ? file.lastModified() : cursor.getLong(3) * 1000L;
                }
                photos.add(item);
            }
        } finally {
            cursor.close();
        }
        Collections.sort(photos, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem a, ImageItem b) {
                return a.dateTaken == b.dateTaken ? 0 : (a.dateTaken > b.dateTaken ? -1 : 1);
            }
        });
        return photos;
    }

    /**
     * dHash: the picture is cut into 9x8 cells, and bit (row, col) is set when the mean brightness
     * of a cell is below that of its right neighbour. Returns null when the file does not decode.
     */
    static Long hashOf(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        if (shortSide <= 0) {
            return null;
        }
        int sample = 1;
        while (shortSide / (sample * 2) >= MIN_DECODE_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();

        double[][] cells = new double[HASH_ROWS][HASH_COLUMNS];
        for (int row = 0; row < HASH_ROWS; row++) {
            int y0 = row * height / HASH_ROWS;
            int y1 = Math.max(y0 + 1, (row + 1) * height / HASH_ROWS);
            for (int col = 0; col < HASH_COLUMNS; col++) {
                int x0 = col * width / HASH_COLUMNS;
                int x1 = Math.max(x0 + 1, (col + 1) * width / HASH_COLUMNS);
                long sum = 0;
                int count = 0;
                for (int y = y0; y < y1 && y < height; y++) {
                    for (int x = x0; x < x1 && x < width; x++) {
                        int c = pixels[y * width + x];
                        sum += (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
                        count++;
                    }
                }
                cells[row][col] = count == 0 ? 0 : (double) sum / count;
            }
        }
        long hash = 0;
        for (int row = 0; row < HASH_ROWS; row++) {
            for (int col = 0; col < HASH_COLUMNS - 1; col++) {
                hash <<= 1;
                if (cells[row][col] < cells[row][col + 1]) {
                    hash |= 1;
                }
            }
        }
        return hash;
    }

    private static class Cluster {
        long hash;
        long lastTime;
        ImageGroup group;
    }
}
