package com.pribetix.albumexpert.bean;

/**
 * One float menu entry: the id is its icon's drawable id.
 */
public class MenuItem {

    private int itemId;
    private String title;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
