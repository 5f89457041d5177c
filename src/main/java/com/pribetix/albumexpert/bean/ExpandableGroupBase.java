package com.pribetix.albumexpert.bean;

import java.util.List;

/**
 * A group row of an expandable list; its children are shown while it is expanded.
 */
public abstract class ExpandableGroupBase implements ViewTypeItem {

    public abstract boolean isExpanded();

    public abstract List getChildren();
}
