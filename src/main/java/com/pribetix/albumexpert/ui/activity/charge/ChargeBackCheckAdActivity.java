/*
 * Reads the launching intent's extras in both onCreate and onNewIntent, maps the navigator source
 * to a numeric ad type and label, and passes them to tryShowAd, calling onAdUnavailable when that
 * returns false. A source that matches no case finishes the activity at once. The isDismissed flag
 * gates both handleIntent and onRestart: once it is set, new intents are ignored and coming back
 * to the screen goes straight to onAdUnavailable.
 */
package com.pribetix.albumexpert.ui.activity.charge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.BaseActivity;

public class ChargeBackCheckAdActivity extends BaseActivity {
    private int enterAnimType;
    /**
     * Read from extra_from_activity_stack_navigator with a default of 0, which matches no case in
     * handleIntent and so finishes the activity.
     */
    private int navigatorSource;

    private Context appContext = null;
    private boolean isDismissed = false;
    private Intent pendingIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setStatusBarColor(getResources().getColor(R.color.transparent));
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isDismissed) {
            onAdUnavailable();
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            onAdUnavailable();
            return;
        }
        if (isDismissed) {
            return;
        }

        boolean showCharging = false;

        if (intent != null) {
            navigatorSource = intent.getIntExtra("extra_from_activity_stack_navigator", 0);
            enterAnimType = intent.getIntExtra("extra_type_enter_anim", 0);
            // Defaults to true when the extra is absent; false skips the ad lookup entirely and
            // leaves the screen open without finishing it.
            showCharging = intent.getBooleanExtra("extra_has_navigator_ads", true);
        }

        if (showCharging) {
            String adLabel = "Charging Assistant";
            int adType;
            // For example, source 102 gives type 510 with the default label, while 105 gives type
            // 505 and replaces the label with UnKnown.
            switch (navigatorSource) {
                case 101:
                    adType = 507;
                    break;
                case 102:
                    adType = 510;
                    break;
                case 105:
                    adType = 505;
                    adLabel = "UnKnown";
                    break;
                default:
                    finish();
                    return;
            }

            if (!tryShowAd(adType, adLabel)) {
                onAdUnavailable();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private boolean tryShowAd(int type, String section) {
        return false;
    }

    private void onAdUnavailable() {
    }
}
