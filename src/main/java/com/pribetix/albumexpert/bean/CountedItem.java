package com.pribetix.albumexpert.bean;

/**
 * A child row of an expandable list.
 */
public abstract class CountedItem implements ViewTypeItem {
}
