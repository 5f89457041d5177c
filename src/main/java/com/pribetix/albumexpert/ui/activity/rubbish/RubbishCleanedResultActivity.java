package com.pribetix.albumexpert.ui.activity.rubbish;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import clean.FileSizeUtils;

import com.pribetix.albumexpert.R;

import java.util.Locale;

/**
 * Result page of a junk clean: the freed size (or "optimized") and the line under it.
 */
public class RubbishCleanedResultActivity extends CommonResultBaseActivity {
    /**
     * The native ad style of this page, handed to NativeAdFactory.
     */
    private static final int AD_STYLE = 303;

    private long junkSize;
    private boolean canClearSysCache;
    private boolean isDeepClean;
    private String resultTitle;
    private String resultContent;

    /**
     * Runs before setContentView: only reads the extras.
     */
    @Override
    protected void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        junkSize = intent.getLongExtra("junk_size", 0);
        canClearSysCache = intent.getBooleanExtra("BUNDLE_CAN_CLEAR_SYS_CACHE", false);
        isDeepClean = intent.getBooleanExtra("key_extra_is_deep_clean", false);
        resultTitle = intent.getStringExtra("commontransition_bottomtitle_text");
        resultContent = intent.getStringExtra("commontransition_bottomcontent_text");
        pageSource = intent.getStringExtra("AD_FROM_SOURCE");
    }

    @Override
    protected int getAdStyle() {
        return AD_STYLE;
    }

    @Override
    public void loadContent() {
        if (TextUtils.isEmpty(resultTitle)) {
            if (junkSize > 0) {
                String[] parts = FileSizeUtils.splitSizeParts(junkSize);
                resultTitle = String.format(Locale.US, getString(R.string.string_junk_cleaned_size), parts[0] + parts[1]);
            } else {
                resultTitle = getString(R.string.string_optimized);
            }
        }
        titleView.setText(resultTitle);
        if (!TextUtils.isEmpty(resultContent)) {
            contentView.setText(resultContent);
            contentView.setVisibility(View.VISIBLE);
        } else if (isDeepClean && canClearSysCache) {
            contentView.setText(R.string.string_clean_system_cache);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }
}
