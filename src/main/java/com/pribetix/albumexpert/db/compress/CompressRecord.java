package com.pribetix.albumexpert.db.compress;

/**
 * One compress record: the time it was made (primary key), the file's path and key, and for an
 * original that was kept, the path of its compressed copy. No compressed path means the file is
 * itself the result of a compression.
 */
public class CompressRecord {
    private long time;
    private String path;
    private String key;
    private String compressedPath;

    public CompressRecord(long time, String path, String key) {
        this(time, path, key, null);
    }

    public CompressRecord(long time, String path, String key, String compressedPath) {
        this.time = time;
        this.path = path;
        this.key = key;
        this.compressedPath = compressedPath;
    }

    public long getTime() {
        return time;
    }

    public String getPath() {
        return path;
    }

    public String getKey() {
        return key;
    }

    public String getCompressedPath() {
        return compressedPath;
    }
}
