/*
 * Image variant of the cleaner page: it supplies the title and a default of list style, and builds
 * one RubbishGroupFragment per scan group while recording which page positions hold the camera and
 * screenshot groups. It also holds an ad-load listener that logs the result and, on load, attaches
 * interstitial and download listeners that only log.
 */
package com.pribetix.albumexpert.ui.activity.image;

import android.os.Bundle;
import android.widget.Toast;

import clean.AdError;
import clean.AdInfo;
import clean.AdLoadListener;
import clean.DownloadListener;
import clean.InterstitialAdListener;
import clean.Logger;
import clean.BaseFileCleanerFragment;
import clean.RubbishGroupFragment;
import clean.ToastUtils;
import clean.RubbishScanner;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.SizeHolder;
import com.pribetix.albumexpert.db.image.RecycleImage;
import com.pribetix.albumexpert.ui.activity.MainActivity;
import com.pribetix.albumexpert.utils.rubbish.ListGroupItemForRubbish;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.hulk.mediation.openapi.e;

public class ImageCleanerActivity extends BaseFileCleanerActivity {

    public static List<RecycleImage> images;
    private e interstitialAd;

    @Override
    protected String getPageTitle() {
        return getString(R.string.string_images);
    }

    /**
     * Without a last result and pending groups it shows a toast and calls finish(), but there is
     * no return, so super.onCreate and the rest still run; finish only takes effect after onCreate
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (RubbishScanner.lastResult == null || RubbishScanner.pendingItemsByPath == null) {
            ToastUtils.show(this, R.string.string_main_scan, Toast.LENGTH_SHORT);
            finish();
        }

        super.onCreate(savedInstanceState);

        setStatusBarColor(getResources().getColor(R.color.color_white), true);
        EventBus.getDefault().post(new SizeHolder(1));
    }

    /**
     * index counts only pages that were added, so the recorded camera and screenshot indices match
     * pager positions. With fromSource 3 and keys iterated as A, last-delete, Camera, A gets 0 and
     * Camera gets 1.
     */
    @Override
    public void buildTabs(HashMap<String, ListGroupItemForRubbish> groupedRecommends, List<BaseFileCleanerFragment> pages) {
        int index = 0;
        Iterator<Map.Entry<String, ListGroupItemForRubbish>> itor = groupedRecommends.entrySet().iterator();
        Map.Entry<String, ListGroupItemForRubbish> entry = null;
        while (itor.hasNext()) {
            entry = itor.next();
            if (fromSource == 3 && getResources().getString(R.string.string_image_clean_last_delete_tab).equals(entry.getKey())) {
                continue;
            }
            // Each group is labelled with its map key before its fragment is created.
            entry.getValue().label = entry.getKey();
            pages.add(RubbishGroupFragment.newInstance(index, entry.getValue()));
            if (MainActivity.cameraImageLabel.equals(entry.getKey())) {
                shootPictureTabIndex = index;
            } else if (MainActivity.screenshotsLabel.equals(entry.getKey())) {
                screenshotTabIndex = index;
            }
            index++;
        }
    }

    @Override
    protected void onDestroy() {
        // Runs the base teardown first, which unregisters from EventBus and clears pending handler
        // messages.
        super.onDestroy();
        if (interstitialAd!=null){
            interstitialAd.a((AdLoadListener) null);
            interstitialAd.e();
        }
    }

    /**
     * On failure only the error text is logged; on load, isCacheAd is logged, and the interstitial
     * and download listeners attached here do nothing but log.
     */
    AdLoadListener adListener = new AdLoadListener() {
        @Override
        public void onAdLoadFailed(AdError adError, AdInfo adInfo) {
            Logger.info("ImageCleanerActivity", "\u8bf7\u6c42\u63d2\u5c4f\u5931\u8d25 == " + adError.toString());
        }

        @Override
        public void onAdLoaded(e ad, boolean isCacheAd) {
            Logger.info("ImageCleanerActivity", "\u8bf7\u6c42\u63d2\u5c4f\u6210\u529f == isCacheAd " + isCacheAd);
            ad.a(new InterstitialAdListener() {
                @Override
                public void onAdClosed() {
                    Logger.info("ImageCleanerActivity", "Inter onAdClosed");

                }

                @Override
                public void onAdImpressed() {
                    Logger.info("ImageCleanerActivity", "Inter onAdImpressed");

                }

                @Override
                public void onAdClicked() {
                    Logger.info("ImageCleanerActivity", "Inter onAdClicked");
                }
            });
            ad.a(new DownloadListener() {
                @Override
                public void onDownloadStarted(String s) {
                }

                @Override
                public void onDownloadFinished(String s) {
                    Logger.info("ImageCleanerActivity", "onDownloadFinished =====   " + s);
                }

                @Override
                public void onDownloadFailed(String s) {
                    Logger.info("ImageCleanerActivity", "onDownloadFinished =====   " + s);
                }

                @Override
                public void onInstalled(String s) {
                    Logger.info("ImageCleanerActivity", "onInstalled =====   " + s);

                }
            });
            if (ad.g()) {
                ad.f();
            }
        }

        @Override
        public void onAdInfo(AdInfo adInfo) {
        }
    };


    @Override
    public boolean isDefaultListStyle() {
        return true;
    }


}
