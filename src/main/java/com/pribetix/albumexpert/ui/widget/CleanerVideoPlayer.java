package com.pribetix.albumexpert.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * A video view with a MediaControllerView laid over it. A file that cannot be opened is reported
 * through OpenFailErrorCallback.onOpenFailed; a tap shows or hides the controller's bottom bar and
 * reports it through onNavigationChanged.
 */
public class CleanerVideoPlayer extends FrameLayout {

    public interface OpenFailErrorCallback {
        void onOpenFailed();

        void onReload();

        void onNavigationChanged(boolean next, boolean pre);
    }

    private final VideoView videoView;
    private MediaControllerView controller;
    private OpenFailErrorCallback errorCallback;

    public CleanerVideoPlayer(Context context) {
        this(context, null);
    }

    public CleanerVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(videoView, params);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (controller != null) {
                    controller.onPrepared(mp);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (controller != null) {
                    controller.onCompletion();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (errorCallback != null) {
                    errorCallback.onOpenFailed();
                }
                return true;
            }
        });
    }

    public void setMediaController(MediaControllerView controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        if (controller != null) {
            if (controller.getParent() == null) {
                addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            controller.attach(videoView);
        }
    }

    public void setOpenFailErrorCallback(OpenFailErrorCallback callback) {
        this.errorCallback = callback;
    }

    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /** Stops what is playing, so a new path can be set. */
    public void reset() {
        videoView.stopPlayback();
    }

    /** Stops playback; the controller is released by its owner. */
    public void release() {
        videoView.stopPlayback();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && controller != null) {
            boolean visible = !controller.isBottomVisible();
            controller.setBottomVisible(visible);
            if (errorCallback != null) {
                errorCallback.onNavigationChanged(visible, visible);
            }
        }
        return false;
    }
}
