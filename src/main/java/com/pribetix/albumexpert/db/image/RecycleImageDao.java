/*
 * Declares the recycle-bin row operations: batch insert and delete, uuid lookup and removal, and
 * creation-time queries and counts, including a count between two times.
 */
package com.pribetix.albumexpert.db.image;

import java.util.List;

public interface RecycleImageDao {

    void insert(RecycleImage... items);

    void delete(RecycleImage... items);

    void deleteByUuid(String uuid);

    List<RecycleImage> queryByUuid(String uuid);

    List<RecycleImage> queryByCreateTime(long createTime);

    List<RecycleImage> queryCreatedSince(long createTime);

    int countCreatedSince(long createTime);

    int countBetween(long start, long end);

}
