package com.pribetix.albumexpert.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.Locale;

import clean.CleanUtils;

/**
 * Controls laid over a CleanerVideoPlayer: a thumbnail and a play button until playback starts,
 * and a bottom bar with play/pause, position, seek bar and duration.
 */
public class MediaControllerView extends FrameLayout {

    private final ImageView thumbView;
    private final ImageView centerPlayButton;
    private final LinearLayout bottomBar;
    private final ImageView playPauseButton;
    private final TextView positionView;
    private final TextView durationView;
    private final SeekBar seekBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoView videoView;
    private String path;
    private boolean prepared;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (videoView != null && videoView.isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    public MediaControllerView(Context context) {
        super(context);
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbView.setVisibility(GONE);
        addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        centerPlayButton = new ImageView(context);
        centerPlayButton.setImageResource(android.R.drawable.ic_media_play);
        LayoutParams centerParams = new LayoutParams(dp(64), dp(64));
        centerParams.gravity = Gravity.CENTER;
        addView(centerPlayButton, centerParams);
        centerPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });

        bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x80000000);
        playPauseButton = new ImageView(context);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null && videoView.isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        bottomBar.addView(playPauseButton, new LinearLayout.LayoutParams(dp(40), dp(40)));
        positionView = newTime(context);
        bottomBar.addView(positionView);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && videoView != null && prepared) {
                    videoView.seekTo(progress);
                    positionView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        durationView = newTime(context);
        bottomBar.addView(durationView);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.gravity = Gravity.BOTTOM;
        addView(bottomBar, barParams);
    }

    private TextView newTime(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(dp(8), 0, dp(8), 0);
        tv.setText(formatTime(0));
        return tv;
    }

    private int dp(int value) {
        return CleanUtils.dpToPx(getContext(), value);
    }

    static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Called by the player it is set on. */
    void attach(VideoView videoView) {
        this.videoView = videoView;
    }

    /** Called by the player once the file is open. */
    void onPrepared(MediaPlayer mp) {
        prepared = true;
        seekBar.setMax(videoView.getDuration());
        durationView.setText(formatTime(videoView.getDuration()));
        updateProgress();
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    /** Called by the player when playback reached the end. */
    void onCompletion() {
        handler.removeCallbacks(progressUpdater);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        centerPlayButton.setVisibility(VISIBLE);
        seekBar.setProgress(0);
        positionView.setText(formatTime(0));
    }

    /** The video to control and a picture to show before it plays (null or missing: none). */
    public void setSource(String path, String thumbPath) {
        this.path = path;
        prepared = false;
        Bitmap thumb = null;
        if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).isFile()) {
            thumb = BitmapFactory.decodeFile(thumbPath);
        }
        thumbView.setImageBitmap(thumb);
        thumbView.setVisibility(thumb != null ? VISIBLE : GONE);
        centerPlayButton.setVisibility(VISIBLE);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
    }

    public void start() {
        if (videoView == null) {
            return;
        }
        thumbView.setVisibility(GONE);
        centerPlayButton.setVisibility(GONE);
        videoView.start();
        playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        handler.post(progressUpdater);
    }

    public void pause() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        handler.removeCallbacks(progressUpdater);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        centerPlayButton.setVisibility(VISIBLE);
    }

    public void setBottomVisible(boolean visible) {
        bottomBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isBottomVisible() {
        return bottomBar.getVisibility() == VISIBLE;
    }

    private void updateProgress() {
        if (videoView == null || !prepared) {
            return;
        }
        int position = videoView.getCurrentPosition();
        seekBar.setProgress(position);
        positionView.setText(formatTime(position));
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        videoView = null;
        prepared = false;
    }
}
