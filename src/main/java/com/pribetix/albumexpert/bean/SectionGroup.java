package com.pribetix.albumexpert.bean;

import java.util.List;

/**
 * Group row (view type 2) of the similar-photo list: a date header over its photos.
 */
public class SectionGroup implements ViewTypeItem {

    public List<SectionItem> sections;
    public String header;

    @Override
    public int getViewType() {
        return 2;
    }
}
