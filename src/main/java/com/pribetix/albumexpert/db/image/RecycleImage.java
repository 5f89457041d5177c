/*
 * Holds one recycle-bin row in public fields and turns it into a RubbishItem built from the stored
 * copy's name, path, size and time.
 */
package com.pribetix.albumexpert.db.image;

import com.pribetix.albumexpert.utils.rubbish.RubbishItem;

public class RecycleImage {

    public String uuid;
    public String oldFileName;
    public String newFileName;
    public String oldPath;
    public String newPath;
    public long fileSize;
    public long createTime;
    public String tabKey;
    /**
     * Nullable: a missing type stays null here and is mapped to source type 21 in toMediaItem.
     */
    public Integer fileType;

    public String getNewFileName() {
        return newFileName;
    }

    @Override
    public String toString() {
        return "ImageRecycle{" +
                "uuId='" + uuid + '\'' +
                ", oldFileName='" + oldFileName + '\'' +
                ", newFileName='" + newFileName + '\'' +
                ", oldPath='" + oldPath + '\'' +
                ", newPath='" + newPath + '\'' +
                ", fileSize=" + fileSize +
                ", createTime=" + createTime +
                ", tabKey='" + tabKey + '\'' +
                '}';
    }

    /**
     * recordTag carries uuid, the column that the DAO's lookups and deletes key on. fromExternal
     * is set to true for every item, and a null fileType leaves cachedType unassigned.
     */
    public RubbishItem toMediaItem() {
        RubbishItem mediaItem = new RubbishItem();
        mediaItem.recordTag = uuid;
        mediaItem.displayName = newFileName;
        mediaItem.path = newPath;
        mediaItem.size = fileSize;
        mediaItem.dateAdded = createTime;
        mediaItem.fromExternal = true;
        // file type 16 is kept, every other type is stored as 21
        if (fileType != null && fileType == 16) {
            mediaItem.sourceType = 16;
            // The stored copy of a video has no extension, so its preview type is given here.
            mediaItem.cachedType = 5;
        } else {
            mediaItem.sourceType = 21;
        }
        return mediaItem;
    }
}
