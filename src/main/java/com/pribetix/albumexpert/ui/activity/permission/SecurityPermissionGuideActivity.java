/*
 * Shows a SecurityGuideView filled from intent extras on a full-screen colored layer. It closes
 * itself when the view reports close or skip, when the layer around the view is tapped, or 8
 * seconds after creation. Callers start it through launch, which delays the start by 600 ms.
 * readExtras fills the text, icon and type fields that setupView then passes on. The lifecycle
 * methods pause, resume and finally release the view's animations, and onDestroy cancels the
 * pending auto-finish.
 */
package com.pribetix.albumexpert.ui.activity.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import clean.Logger;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.widget.SecurityGuideView;

/**
 * The security problems permissions tip page.
 */
public class SecurityPermissionGuideActivity extends Activity {

    /**
     * Must be called on a thread with a Looper, since new Handler() binds to the calling thread;
     * the intent is built and started 600 ms later.
     */
    public static void launch(final Context context, final Bundle extras) {
        if (context == null) return;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Intent intent = new Intent(context, SecurityPermissionGuideActivity.class);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtras(extras);
                context.startActivity(intent);
            }
        }, 600);
    }

    private SecurityGuideView guideView;
    /**
     * Set at the end of view setup so onResume resumes animations only on a fully configured view.
     */
    private boolean viewReady = false;
    private final Handler autoFinishHandler = new Handler();

    private String title;
    private String desc;
    private String content;
    private int type;
    private String bottomClickTitle;
    private String bottomClickDesc;
    private String bottomSwitchTitle;
    private String bottomSwitchDesc;
    /**
     * Both icon fields hold -1 when the extra is absent, and setupView then leaves the view's own
     * icon in place.
     */
    private int bottomClickIconRes;
    private int bottomSwitchIconRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is locked only below API 26 (Android O), and this is done before
        // super.onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        readExtras();
        setupView();

        scheduleAutoFinish();
    }

    private void setupView() {
        guideView = new SecurityGuideView(this);
        // The title is set even when it is null, while the other texts below are applied only when
        // non-empty so the view keeps its own defaults.
        guideView.setTitle(title);
        if (!TextUtils.isEmpty(desc)) {
            guideView.setDesc(desc);
        }
        if (!TextUtils.isEmpty(content)) {
            guideView.setContent(content);
        }
        if (!TextUtils.isEmpty(bottomClickTitle)) {
            guideView.setBottomClickTitle(bottomClickTitle);
        }
        if (!TextUtils.isEmpty(bottomClickDesc)) {
            guideView.setBottomClickDesc(bottomClickDesc);
        }

        if (!TextUtils.isEmpty(bottomSwitchTitle)) {
            guideView.setBottomSwitchTitle(bottomSwitchTitle);
        }
        if (!TextUtils.isEmpty(bottomSwitchDesc)) {
            guideView.setBottomSwitchDesc(bottomSwitchDesc);
        }

        if (bottomClickIconRes != -1) {
            guideView.setBottomClickIconRes(bottomClickIconRes);
        }

        if (bottomSwitchIconRes != -1) {
            guideView.setBottomSwitchIconRes(bottomSwitchIconRes);
        }

        // type is 0 when the extra is missing.
        guideView.setType(type);
        guideView.setIsActivity(true);
        // Plays the view's animation once.
        guideView.setAnimPlayCount(1);
        guideView.setCallback(new SecurityGuideView.Callback() {
            @Override
            public void onClose() {
                finish();
                Logger.debug("SecurityPermissionGuideActivity", "clickClose: ");
            }

            @Override
            public void onSkip() {
                finish();
                Logger.debug("SecurityPermissionGuideActivity", "clickClose: ");
            }
        });

        viewReady = true;

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(getResources().getColor(R.color.permission_bg));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The guide view is pinned to the bottom-right corner with 50 px margins; these are raw
        // pixels, not dp.
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.rightMargin = 50;
        lp.bottomMargin = 50;
        // Taps that reach the layer, meaning those not consumed by the guide view, close the
        // screen.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Logger.debug("SecurityPermissionGuideActivity", "frameLayout onClick: ");
            }
        });
        frameLayout.addView(guideView, lp);
        setContentView(frameLayout);
    }

    private void scheduleAutoFinish() {
        // Closes the screen 8000 ms after creation unless onDestroy removes the callback first.
        autoFinishHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 8000);
    }

    private void readExtras() {
        Intent intent = getIntent();
        if (intent == null) return;
        bottomClickTitle = intent.getStringExtra("bottom_click_title");
        bottomClickDesc = intent.getStringExtra("bottom_click_desc");
        bottomClickIconRes = intent.getIntExtra("bottom_click_icon", -1);

        bottomSwitchTitle = intent.getStringExtra("bottom_switch_title");
        bottomSwitchDesc = intent.getStringExtra("bottom_switch_desc");
        bottomSwitchIconRes = intent.getIntExtra("bottom_switch_icon", -1);

        title = intent.getStringExtra("title");
        desc = intent.getStringExtra("desc");
        content = intent.getStringExtra("content");
        type = intent.getIntExtra("type", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewReady && guideView != null) {
            guideView.resumeAnimations();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (guideView != null) {
            guideView.pauseAnimations();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending callbacks stops the 8-second finish from running against a destroyed
        // activity.
        autoFinishHandler.removeCallbacksAndMessages(null);
        if (guideView != null) {
            guideView.release();
            // Nulled so that onPause and onResume, which check for null, skip the released view.
            guideView = null;
        }
    }
}
