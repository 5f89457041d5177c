/*
 * Declares the operations on stored private-image rows: batch insert and delete, removal and
 * lookup by uuid, and creation-time queries and counts.
 */
package com.pribetix.albumexpert.db.image;

import java.util.List;

public interface ImagePrivateDao {

    void insert(PrivateImage... items);

    void delete(PrivateImage... items);

    void deleteByUuid(String uuid);

    List<PrivateImage> queryCreatedSince(long createTime);

    int countCreatedSince(long createTime);

    List<PrivateImage> queryByUuid(String uuid);

}
