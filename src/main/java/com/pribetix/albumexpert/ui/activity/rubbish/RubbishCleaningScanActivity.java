package com.pribetix.albumexpert.ui.activity.rubbish;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import clean.FileSizeUtils;
import clean.PreferenceUtils;
import clean.StatisticLogger;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.widget.rubbish.IncreaseLinearlayout;
import com.pribetix.albumexpert.utils.rubbish.RubbishCleanTask;
import com.pribetix.albumexpert.utils.rubbish.RubbishEnvHolder;

import java.util.Locale;

/**
 * Cleaning screen: counts the freed size down while RubbishCleanTask deletes the queued items,
 * may offer usage access (for the system cache), then opens the result page and closes.
 */
public class RubbishCleaningScanActivity extends BaseActivity implements View.OnClickListener {
    private static final long ANIM_DURATION = 2000;

    private String sizeText;
    private long junkSize;
    private long sysCacheSize;
    private boolean sysCacheSelected;
    private boolean canClearSysCache;
    private boolean isDeepClean;

    private View backButton;
    private IncreaseLinearlayout sizeLayout;
    private TextView statusView;
    private ValueAnimator cleanAnimator;

    private boolean animationDone = false;
    private boolean clearDone = false;
    private boolean resultShown = false;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rubbish_cleaning);
        Intent intent = getIntent();
        sizeText = intent.getStringExtra("rubbish_clean_text_size");
        junkSize = intent.getLongExtra("junk_size", 0);
        sysCacheSize = intent.getLongExtra("BUNDLE_SYS_CACHE_SIZE", 0);
        sysCacheSelected = intent.getBooleanExtra("BUNDLE_SYS_CACHE_SELECTED", false);
        canClearSysCache = intent.getBooleanExtra("BUNDLE_CAN_CLEAR_SYS_CACHE", false);
        isDeepClean = intent.getBooleanExtra("key_extra_is_deep_clean", false);
        if (sizeText == null) {
            String[] parts = FileSizeUtils.splitSizeParts(junkSize);
            sizeText = parts[0] + parts[1];
        }
        initViews();
        startCleanAnimation();
        RubbishCleanTask.addListener(new RubbishCleanTask.ClearListener() {
            @Override
            public void onClearFinished(boolean succeed) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        clearDone = true;
                        showResultIfReady();
                    }
                });
            }
        });
        StatisticLogger.logShow("junk_cleaning", "", "");
    }

    private void initViews() {
        setStatusBarColor(getResources().getColor(R.color.color_main));
        backButton = findViewById(R.id.iv_back);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(isDeepClean ? R.string.string_clean_system_cache : R.string.junk_files);
        FrameLayout circleArea = findViewById(R.id.rubbish_cleaning_circle_area);
        sizeLayout = findViewById(R.id.layout_rubbish_cleaning_increaselayout);
        sizeLayout.setTitleSize(42.0F);
        sizeLayout.setUnitSize(16.0F);
        statusView = findViewById(R.id.rubbish_cleaning_status);
        // The names of the shared elements RubbishCleanListActivity hands over.
        ViewCompat.setTransitionName(circleArea, "SLOGONCLEAN1");
        ViewCompat.setTransitionName(statusView, "RESULT");
        statusView.setText(sysCacheSelected && canClearSysCache && sysCacheSize > 0
                ? R.string.string_cleaning_system_cache : R.string.string_cleaning_junk);
        backButton.setOnClickListener(this);
        showSize(junkSize);
    }

    private void showSize(long size) {
        String[] parts = FileSizeUtils.splitSizeParts(size);
        sizeLayout.setTitle(parts[0]);
        sizeLayout.setUnit(parts[1]);
    }

    /**
     * Counts the size down from junk_size to 0.
     */
    private void startCleanAnimation() {
        cleanAnimator = ValueAnimator.ofFloat(1f, 0f);
        cleanAnimator.setDuration(ANIM_DURATION);
        cleanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showSize((long) (junkSize * (Float) animation.getAnimatedValue()));
            }
        });
        cleanAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationDone = true;
                showResultIfReady();
            }
        });
        cleanAnimator.start();
    }

    private void showResultIfReady() {
        if (!animationDone || !clearDone || resultShown || isFinishing()) {
            return;
        }
        resultShown = true;
        if (RubbishCleanListActivity.showPermissionDialog) {
            showPermissionDialog();
        } else {
            openResult();
        }
    }

    /**
     * Offers usage access, which the system cache size needs. The time is what
     * RubbishCleanListActivity.getShowPermissionTime reads to ask again after 7 days.
     */
    private void showPermissionDialog() {
        PreferenceUtils.putLong(getApplicationContext(), "SP_RUBBISH_SHOW_PERMISSION_TIME", System.currentTimeMillis());
        new AlertDialog.Builder(this)
                .setTitle(R.string.string_usage_access_title)
                .setMessage(R.string.string_usage_access_message)
                .setPositiveButton(R.string.string_usage_access_grant, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton(R.string.string_usage_access_skip, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        openResult();
                    }
                })
                .show();
    }

    private void openResult() {
        if (isFinishing()) {
            return;
        }
        Bundle b = new Bundle();
        b.putLong("junk_size", junkSize);
        b.putBoolean("BUNDLE_CAN_CLEAR_SYS_CACHE", canClearSysCache);
        b.putBoolean("use_anim", true);
        String title = String.format(Locale.US, getString(R.string.string_junk_cleaned_size), sizeText);
        RubbishEnvHolder.getConfig().showResultPageWithFlag(this, title, "", isDeepClean, b);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        }
    }

    /**
     * The files are being deleted either way; back only stops waiting for the animation.
     */
    @Override
    public void onBackPressed() {
        if (cleanAnimator != null && cleanAnimator.isRunning()) {
            cleanAnimator.end();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
        if (cleanAnimator != null) {
            cleanAnimator.removeAllListeners();
            cleanAnimator.cancel();
        }
    }
}
