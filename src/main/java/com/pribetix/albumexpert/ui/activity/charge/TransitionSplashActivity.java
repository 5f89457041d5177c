/*
 * Acts as a brief transparent hop between screens. launch wraps a target Intent as an extra,
 * onCreate lays out edge to edge and posts that extra to a Handler, and 500 ms later navigateNext
 * starts the target and finishes. A missing or non-Intent payload, or an exception while starting
 * the target, falls back to MainActivity.
 */
package com.pribetix.albumexpert.ui.activity.charge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.activity.MainActivity;

/**
 * 透明的中转Activity，延迟片刻后启动传入的Intent（没有时启动首页）
 */
public class TransitionSplashActivity extends BaseActivity {

    //Handler 的消息在 onDestroy 中通过 removeCallbacksAndMessages 清除，避免内存泄露
    private Handler splashHandler = new Handler() {
        // 257 is the same value as the 0x101 posted in onCreate.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 257) {
                navigateNext(msg.obj);
            }
        }
    };

    /**
     * A null intent adds no extra, so navigateNext later finds no payload and opens MainActivity.
     */
    public static void launch(Context context, Intent intent) {
        Intent launchIntent = new Intent();
        if (intent != null) {
            launchIntent.putExtra("msg_extra_intent", intent);
        }
        launchIntent.setClass(context, TransitionSplashActivity.class);
        context.startActivity(launchIntent);
    }

    /**
     * The isFinishing check skips navigation if the screen closed during the delay. Any exception
     * from the target launch, such as an unresolvable intent, falls back to MainActivity.
     */
    private void navigateNext(Object obj) {
        if (isFinishing()) {
            return;
        }
        if (obj != null && obj instanceof Intent) {
            try {
                startActivity((Intent) obj);
            } catch (Exception ignore) {
                startActivity(new Intent(TransitionSplashActivity.this, MainActivity.class));
            }
            finish();
        } else {
            startActivity(new Intent(TransitionSplashActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_transition);
        setStatusBarColor(getResources().getColor(R.color.transparent));

        // Lets the content draw behind the status and navigation bars.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        Message msg = Message.obtain();
        msg.what = 0x101;
        Intent intent = getIntent();
        if (intent != null) {
            msg.obj = intent.getParcelableExtra("msg_extra_intent");
        }
        // The half-second delayed message is dropped by onDestroy if the screen is destroyed
        // first, so navigation never fires afterwards.
        splashHandler.sendMessageDelayed(msg, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashHandler != null) {
            splashHandler.removeCallbacksAndMessages(null);
        }
    }

}
