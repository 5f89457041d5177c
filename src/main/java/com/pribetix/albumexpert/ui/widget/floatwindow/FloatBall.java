/*
 * Draws a floating ball as a logo bitmap scaled to a fixed pixel size. Two seconds after creation,
 * or after each setDisplayState call, a delayed task sets ready and starts a 500 ms slide. The
 * slide moves the logo sideways by up to half the ball's height: left when mirrored, right
 * otherwise. onDraw draws at the origin while hidden or not ready and at slideOffset otherwise.
 * Hiding clears ready, redraws at the origin and cancels the pending task before rescheduling it.
 */
package com.pribetix.albumexpert.ui.widget.floatwindow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import clean.ResourceStrings;

import com.pribetix.albumexpert.R;

public class FloatBall extends View {

    /**
     * Pixel size taken from a dimension resource. Both the bitmap scaling and onMeasure use it.
     */
    public int ballWidth = (int) ResourceStrings.getDimension(R.dimen.qb_px_50);
    public int ballHeight = (int) ResourceStrings.getDimension(R.dimen.qb_px_50);
    private Paint fillPaint;
    private Paint textPaint;
    private Bitmap logoBitmap;
    private String label = "50%";

    private boolean mirrored;
    private boolean hidden = false;
    private boolean ready = false;

    /**
     * ballHeight/2 is integer division, so a 50 px ball gives 25. onDraw only uses this value once
     * ready is true.
     */
    private float slideOffset = ballHeight/2;

    private Runnable delayedShowTask = new Runnable() {
        @Override
        public void run() {
            ready = true;
            startSlideAnimation();
        }
    };

    public FloatBall(Context context) {
        super(context);
        initView();
    }

    public FloatBall(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FloatBall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化画笔
     */
    public void initView() {
        fillPaint = new Paint();//填充画笔
        fillPaint.setColor(Color.GRAY);
        fillPaint.setAntiAlias(true);

        textPaint = new Paint();//文本画笔
        textPaint.setTextSize(25);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);

        Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.float_ball_logo);
        // Scaled to exactly the view's size, so drawing at (0,0) covers the whole view.
        logoBitmap = Bitmap.createScaledBitmap(rawBitmap, ballWidth, ballHeight, true);
        // 2秒后开始滑动动画
        postDelayed(delayedShowTask, 2000);
    }

    /**
     * 测量
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view always reports ballWidth by ballHeight.
        setMeasuredDimension(ballWidth, ballHeight);
    }

    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Once shifted, the part of the bitmap moved past the view's measured bounds is not shown,
        // so only part of the ball stays visible at the edge.
        if (hidden || !ready) {
            canvas.drawBitmap(logoBitmap, 0, 0, null);
        } else {
            if (mirrored) {
                canvas.drawBitmap(logoBitmap, 0 - slideOffset, 0, null);
            } else {
                canvas.drawBitmap(logoBitmap, 0 + slideOffset, 0, null);
            }
        }
    }

    /**
     * 设置状态
     */
    public void setDisplayState(boolean hidden, boolean mirrored) {
        this.hidden = hidden;
        this.mirrored = mirrored;
        if (hidden) {
            // Clearing ready makes the next draw use the origin, until the rescheduled task sets
            // it again.
            ready = false;
            invalidate();
            removeCallbacks(delayedShowTask);
        }
        // Rescheduled whether or not the ball was hidden, so the slide plays again two seconds
        // after each state change.
        postDelayed(delayedShowTask, 2000);
    }

    /**
     * 贴边滑动动画
     */
    private void startSlideAnimation(){
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // The offset grows from 0 to half the height. For a 50 px ball it is 25 × 0.5 =
                // 12.5 at the midpoint.
                slideOffset = ballHeight/2 * fraction;
                invalidate();
            }
        });
        animator.start();
    }
}
