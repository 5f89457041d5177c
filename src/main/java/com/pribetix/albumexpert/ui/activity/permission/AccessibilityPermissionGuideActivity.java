/*
 * Plays a looping hint animation over the accessibility-permission guide layout, and closes the
 * screen when the user taps the button or the root view. onCreate wires the views and reads the
 * auto-finish extra, then startAnimation builds the animators. In each pass the hand moves up,
 * then a click highlight fades in and out while the hand does a tilt-and-shrink press. The
 * sequence restarts itself from its end listener, and with extra_auto_finish set it stops after
 * MaxCount passes. onDestroy clears the counter and flag and cancels the animators.
 */
package com.pribetix.albumexpert.ui.activity.permission;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import clean.CleanUtils;
import clean.Logger;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.BaseActivity;

/**
 * 辅助功能权限 引导界面
 */
public class AccessibilityPermissionGuideActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 引导图像
	 */
	private ImageView pointingHand;

	/**
	 * 点击效果图
	 */
	private View clickedImage;

	/**
	 * 最大运行次数
	 */
	private static final int MaxCount = 3;
	/**
	 * 动画运行次数
	 */
	private int animCount;
	/**
	 * 动画是否已开始
	 */
	private boolean animStarted;

	/**
	 * 是否自动finish
	 */
	private boolean autoFinish;

	/**
	 * Chains translateAnimator then alphaAnimator; its end listener both restarts it and counts
	 * passes.
	 */
	private AnimatorSet sequenceAnimator;
	private ValueAnimator alphaAnimator;
	private ObjectAnimator translateAnimator;

	private static Handler handler = new Handler();

	/**
	 * Press effect on the hand, started from translateAnimator's end listener so it runs alongside
	 * the alpha fade rather than inside the sequence.
	 */
	private AnimatorSet rotateAnimator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accessibility_guide);
		initViews();
		readIntent();
		setStatusBarColor(getResources().getColor(R.color.black_alpha_70));
		// Must come after initViews, since the animators target pointingHand and clickedImage; the
		// first pass waits 500 ms.
		startAnimation(500);
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent == null) return;
		autoFinish = intent.getBooleanExtra("extra_auto_finish", false);
	}


	private void initViews() {
		pointingHand = (ImageView) findViewById(R.id.accessibility_guide_pointing_hand);
		clickedImage = findViewById(R.id.accessibility_guide_dialog_img_clicked);

		findViewById(R.id.accessibility_guide_btn).setOnClickListener(this);
		findViewById(R.id.accessibility_guide_root).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.accessibility_guide_btn
				|| v.getId() == R.id.accessibility_guide_root) {
			finish();
		}
	}


	private void startAnimation(long delay) {
		// Prevents building a second set of animators; resetState clears the flag again.
		if (animStarted) return;
		animStarted = true;

		// 40 dp converted to pixels is the hand's upward travel.
		float tranY = CleanUtils.dpToPx(getApplicationContext(), 40);

		rotateAnimator = new AnimatorSet();
		rotateAnimator.playTogether(
				ObjectAnimator.ofFloat(pointingHand, View.ROTATION_X, 0, 30, 0),
				ObjectAnimator.ofFloat(pointingHand, View.SCALE_X, 1, 0.9f, 1),
				ObjectAnimator.ofFloat(pointingHand, View.SCALE_Y, 1, 0.9f, 1));
		rotateAnimator.setDuration(600);

		//手掌向上移动
		translateAnimator = ObjectAnimator.ofFloat(pointingHand, View.TRANSLATION_Y, 0, -tranY);
		translateAnimator.setDuration(600);
		translateAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				rotateAnimator.start();
			}
		});

		//点击效果图渐现渐隐
		alphaAnimator = ValueAnimator.ofFloat(0, 0.5f);
		alphaAnimator.setDuration(450);
		// One repeat in REVERSE mode gives 0 to 0.5 and back to 0, so the fade lasts 900 ms per
		// pass.
		alphaAnimator.setRepeatCount(1);
		alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
		alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				clickedImage.setAlpha(value);
			}
		});

		sequenceAnimator = new AnimatorSet();
		// One pass is a 600 ms rise plus the 900 ms fade, so the end listener fires about 1500 ms
		// after each start.
		sequenceAnimator.playSequentially(translateAnimator, alphaAnimator);
		sequenceAnimator.setStartDelay(delay);
		sequenceAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				Logger.debug("AccessibilityGuideAct", "onAnimationEnd | mShouldAutoFinish:" + autoFinish);
				if (autoFinish) {
					Logger.debug("AccessibilityGuideAct", "onAnimationEnd | mTotalAnimCount:" + animCount);
					// Passes are counted only when autoFinish is set; with MaxCount 3, passes one
					// and two restart and the end of the third calls finish.
					animCount++;
					if (animCount >= MaxCount) {
						finish();
						return;
					}
				}
				// Later passes wait 300 ms instead of the first 500; translateAnimator starts
				// again from 0, so the hand jumps back to its start position.
				sequenceAnimator.setStartDelay(300);
				sequenceAnimator.start();

			}
		});
		sequenceAnimator.start();
	}

	private void cancelAnimations() {
		if (translateAnimator == null || alphaAnimator == null || sequenceAnimator == null)
			return;
		// Listeners are removed before cancelling because cancelling an AnimatorSet calls
		// onAnimationEnd, which would otherwise restart the sequence or count a pass.
		translateAnimator.removeAllListeners();
		alphaAnimator.removeAllListeners();
		sequenceAnimator.removeAllListeners();
		if (translateAnimator.isRunning()) translateAnimator.cancel();
		if (rotateAnimator.isRunning()) rotateAnimator.cancel();
		if (alphaAnimator.isRunning()) alphaAnimator.cancel();
		if (sequenceAnimator.isRunning()) sequenceAnimator.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("AccessibilityGuideAct", "onDestroy");
		resetState();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	private void resetState() {
		animCount = 0;
		animStarted = false;
		cancelAnimations();
	}
}
