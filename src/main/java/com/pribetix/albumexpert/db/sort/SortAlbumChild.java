package com.pribetix.albumexpert.db.sort;

import com.pribetix.albumexpert.utils.rubbish.RubbishItem;

public class SortAlbumChild {
    public SortAlbumChild() {
    }

    public String uuid;
    public String albumUuid;

    public String filePath;

    public String fileName;

    public long createTime;

    public long fileSize;
    public Integer fileType;

    @Override
    public String toString() {
        return "SortAlbumChild{" +
                "uuId='" + uuid + '\'' +
                ", albumUuid='" + albumUuid + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", createTime=" + createTime +
                ", fileSize=" + fileSize +
                ", fileType=" + fileType +
                '}';
    }

    /**
     * The uuid is copied into recordTag, and fromExternal is always true. A null fileType is treated the
     * same as any non-video type.
     */
    public RubbishItem toCleanItem() {
        RubbishItem item = new RubbishItem();
        item.recordTag = uuid;
        item.displayName = fileName;
        item.path = filePath;
        item.size = fileSize;
        item.dateAdded = createTime;
        item.fromExternal = true;
        // 16 marks a video entry, everything else is treated as a picture (21)
        if (fileType!=null && fileType == 16) {
            item.sourceType = 16;
        } else {
            item.sourceType = 21;
        }
        return item;
    }
}
