package com.pribetix.albumexpert.bean;

import android.graphics.drawable.Drawable;

import clean.StorageVolumes;

import java.util.List;
import java.util.Set;

/**
 * One scan record of the junk and photo scanners; RubbishItem.build turns it into a list row.
 */
public class CleanItem {
    /** Source type (2 cache rule, 3 system cache, 4 app group, 5 ad, 7 APK, 14 residual, ...). */
    public int count;
    public int layoutType;
    /** Clean level: age limit in days. */
    public int progress;
    /** Rule path type. */
    public int position;
    public int score;

    /** File path. */
    public String key;
    public String label;
    /** Root path of the volume the item lies on. */
    public String title;
    public String detail;
    public String description;
    public String summary;
    public String subtitle;
    public String url;
    public String thumbnailUrl;
    public String thumbPath;
    /** Location label. */
    public String mimeType;
    public String packageName;
    public String extra;
    public String recordTag;

    public Drawable icon;
    public Set<String> tags;
    public List<CleanItem> children;
    public CleanItem parent;
    public StorageVolumes.VolumeInfo category;

    /** Size in bytes. */
    public long lastUsedTime;
    public long modifiedTime;
    public long takenTime;
    public long expireTime;
    public long duration;

    /** Pre-selected. */
    public boolean visible;
    /** Keep. */
    public boolean enabled;
    /** Is a file (not a dir); media rows are deleted with it. */
    public boolean hidden;
    /** APK: its app is installed. */
    public boolean checked;
    /** APK: newer than the installed app. */
    public boolean expanded;
    /** Already cleaned: no list row is built. */
    public boolean selected;
    public boolean recommended;
}
