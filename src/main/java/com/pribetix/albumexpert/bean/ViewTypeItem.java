package com.pribetix.albumexpert.bean;

/**
 * A row of a multi-type list; the view type picks the holder.
 */
public interface ViewTypeItem {

    int getViewType();
}
