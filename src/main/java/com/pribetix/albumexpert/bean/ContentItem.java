package com.pribetix.albumexpert.bean;

/**
 * Header row (view type 0) of the similar-photo list; its texts come from the provider.
 */
public class ContentItem implements ViewTypeItem {

    public interface Provider {
        /** Number of checked photos. */
        int getCount();

        /** The size number, already formatted. */
        String getTitle();

        /** The size unit. */
        String getSubtitle();
    }

    public Provider provider;
    public boolean loading;

    @Override
    public int getViewType() {
        return 0;
    }
}
