package com.pribetix.albumexpert.bean;

import clean.ImageQualityChildHolder;

/**
 * Photo cell (view type 3) of the similar-photo list. title is the file path; checkable is the
 * checked state; sticky marks the best photo of its group.
 */
public class SectionItem implements ViewTypeItem {

    public ImageQualityChildHolder.ChildClickListener option;
    public String title;
    public int sortOrder;
    public int columnCount;
    public boolean checkable;
    public boolean loaded;
    public boolean sticky;

    @Override
    public int getViewType() {
        return 3;
    }
}
