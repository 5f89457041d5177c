package com.pribetix.albumexpert.bean;

import clean.SettingItemHolder;
import clean.ViewTypeItem;

/**
 * A plain settings row (view type 0): index names the row (100 about us, 101 privacy policy,
 * 102 user agreement, 103 update, 104 float window); clicks go to source.
 */
public class IndexedSource extends ViewTypeItem {

    public int index;
    public SettingItemHolder.OnSettingItemClickListener source;

    public IndexedSource(int index, SettingItemHolder.OnSettingItemClickListener source) {
        super(0);
        this.index = index;
        this.source = source;
    }
}
