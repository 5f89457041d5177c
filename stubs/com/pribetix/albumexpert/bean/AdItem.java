/*
 * Part of the ad SDK stand-in (org.hulk mediation): the list row that carries a loaded native ad.
 * Ads never fill here, so no AdItem holds an ad at run time.
 */
package com.pribetix.albumexpert.bean;

import org.hulk.mediation.openapi.g;

public class AdItem implements ViewTypeItem {

    /** View type of the ad row (NativeAdFactory). */
    public static final int VIEW_TYPE_AD = 100;

    public g nativeAd;
    public DislikeListener dislikeListener;

    public interface DislikeListener {
        void onDislike(AdItem item);
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE_AD;
    }
}
