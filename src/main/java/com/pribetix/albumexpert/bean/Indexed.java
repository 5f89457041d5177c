package com.pribetix.albumexpert.bean;

/**
 * An item that tells its kind by a number: the view type of a settings row, the file type of a
 * media item (1 image, 5 video).
 */
public interface Indexed {

    int getSortIndex();
}
