package com.pribetix.albumexpert.bean;

/**
 * Footer row (view type 4) of the similar-photo list; expanded hides the loading row once the
 * scan has finished.
 */
public class FooterItem implements ViewTypeItem {

    public boolean expanded;

    @Override
    public int getViewType() {
        return 4;
    }
}
