/*
 * Holds one album row in public fields that are read and written directly, and provides a toString
 * that lists every field.
 */
package com.pribetix.albumexpert.db.sort;

public class SortAlbum {
    public SortAlbum() {
    }

    public String uuid;
    public String name;
    /**
     * count and type are boxed, so they can be null. The two time fields are primitives and
     * default to 0.
     */
    public Integer count;

    public long createTime;

    public long updateTime;

    public Integer type;

    @Override
    public String toString() {
        return "SortAlbum{" +
                "uuId='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", count=" + count +
                ", createTime=" + createTime +
                ", updateTime='" + updateTime + '\'' +
                ", type=" + type +
                '}';
    }
}
