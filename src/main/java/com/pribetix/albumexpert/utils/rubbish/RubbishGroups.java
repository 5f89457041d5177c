/*
 * Holds four lists of CleanItem under ranked names and has no logic of its own.
 */
package com.pribetix.albumexpert.utils.rubbish;

import com.pribetix.albumexpert.bean.CleanItem;

import java.util.List;

public class RubbishGroups {
    public List<CleanItem> primaryItems;
    public List<CleanItem> secondaryItems;
    public List<CleanItem> tertiaryItems;
    public List<CleanItem> quaternaryItems;
}
