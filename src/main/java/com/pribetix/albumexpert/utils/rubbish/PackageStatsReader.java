/*
 * Copies cache sizes out of a PackageStats object into a small CacheInfo holder, reading
 * externalCacheSize through a Field looked up once when the class loads.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.pm.PackageStats;

import java.lang.reflect.Field;

public class PackageStatsReader {
    private static Field externalCacheSizeField;

    static {
        try {
            // If the lookup fails the field stays null and readStats leaves externalCacheSize at
            // 0.
            externalCacheSizeField = PackageStats.class.getField("externalCacheSize");
            externalCacheSizeField.setAccessible(true);
        } catch (Exception exception) {
        }
    }

    /**
     * Returns null for null input; a failed reflective read also leaves externalCacheSize at 0.
     */
    public static CacheInfo readStats(PackageStats packageStats) {
        if (packageStats == null) {
            return null;
        }
        CacheInfo cacheInfo = new CacheInfo();
        cacheInfo.packageName = packageStats.packageName;
        cacheInfo.cacheSize = packageStats.cacheSize;
        if (externalCacheSizeField != null) {
            try {
                cacheInfo.externalCacheSize = externalCacheSizeField.getLong(packageStats);
            } catch (Exception exception) {
            }
        }
        return cacheInfo;
    }

    public static class CacheInfo {
        public long cacheSize;
        public long externalCacheSize;
        public boolean valid = true;
        public String packageName = null;
    }
}
