/*
 * Displays one heads-up notification and turns touch gestures into dismissal. A horizontal drag
 * slides and fades rootView, and on release the drag offset plus fling speed decides whether it
 * flies off to either side or springs back; an upward drag dismisses it, as does a tap when the
 * notification has a content intent. setNotification must run before any touch, because
 * onTouchEvent reads the item. Expiry is driven by the shared timeout field: CountdownThread
 * decrements it each second, touches reset it, and the removal paths set it to -1 so the thread
 * ends without posting to the handler.
 */
package clean;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribetix.albumexpert.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SwipeNotificationView extends LinearLayout {

    /**
     * Last raw screen coordinates, refreshed at the start of every touch event.
     */
    private float rawX = 0f, rawY = 0f;

    public static WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    private NotificationItem notification;

    enum SwipeDirection {
        VERTICAL, HORIZONTAL, NONE
    }

    private float downX = 0f, downY = 0f;
    /**
     * Stays NONE until the pointer moves more than 20 pixels, then keeps its value for the
     * gesture; HORIZONTAL is reset to NONE after the release.
     */
    private SwipeDirection swipeDirection = SwipeDirection.NONE;

    /**
     * Current horizontal translation of rootView in pixels, set by slideTo and zeroed after a
     * horizontal release.
     */
    private int offsetX;

    public int offset;

    /**
     * Upper bound in pixels per second passed to computeCurrentVelocity.
     */
    private int maxFlingVelocity;

    private VelocityTracker velocityTracker;
    private int pointerId;

    public int screenWidth;
    /**
     * Drag distance at which rootView is fully faded, and also the offset-plus-velocity threshold
     * for flinging it away.
     */
    private float halfWidth;

    public  LinearLayout rootView;
    /**
     * Seconds left before the countdown expires the notification; 0 triggers expiry and -1 marks
     * it already removed, which makes CountdownThread exit silently.
     */
    private long timeout ;

    private Handler handler = null;
    private CountdownThread countdownThread;

    private FlingPhysics flingPhysics;

    public SwipeNotificationView(final Context context, int timeout) {
        super(context);

        // Inflated without a parent and then added to this layout; rootView inside it is the
        // container that receives the notification content.
        final LinearLayout viewGroup = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.notification_bg, null);

        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();

        rootView = (LinearLayout) viewGroup.findViewById(R.id.rootView);
        addView(viewGroup);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        halfWidth = (float) screenWidth / 2f;

        offset = 0;

        flingPhysics = new FlingPhysics(context);
    }


    public void setCustomView(View customView) {
        rootView.addView(customView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public NotificationItem getHeadsUp() {
        return notification;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();

        trackVelocity(event);

        // Every touch resets the countdown to the full duration, so the notification does not
        // expire mid-gesture while events keep arriving; this needs notification to be set.
        timeout = notification.getDuration();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Horizontal distance is later taken as rawX minus this x, and vertical distance
                // as this raw y minus rawY, so upward moves are positive.
                downX = event.getX();
                downY = event.getRawY();
                pointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                switch (swipeDirection) {
                    case NONE:
                        // The horizontal test runs first, so a diagonal move past 20 pixels on
                        // both axes counts as horizontal; only upward movement can select
                        // VERTICAL.
                        if (Math.abs(rawX - downX) > 20) {
                            swipeDirection = SwipeDirection.HORIZONTAL;
                        } else if (downY - rawY > 20) {
                            swipeDirection = SwipeDirection.VERTICAL;
                        }
                        break;
                    case HORIZONTAL:
                        slideTo((int) (rawX - downX));
                        break;
                    case VERTICAL:
                        // Dismisses once the pointer is more than 20 pixels above the down point.
                        if (downY - rawY > 20) {
                                dismiss();
                        }
                        break;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // Velocity in pixels per second for the pointer recorded at ACTION_DOWN, capped at
                // maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float xVelocity = (int) velocityTracker.getXVelocity(pointerId);
                // No direction means the gesture was a tap; without a content intent the tap does
                // nothing, and a cancelled intent leaves the notification shown.
                if (swipeDirection == SwipeDirection.NONE) {
                    if (notification.getNotification().contentIntent != null) {
                        try {
                            notification.getNotification().contentIntent.send();
                            dismiss();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Adds the speed to the offset in the offset's direction, so a short drag with
                    // a fast fling still passes the threshold; an offset of zero counts as
                    // leftward. Example with halfWidth 540: offset 200 and speed 400 give 600,
                    // past 540, so it slides to 550 and fades out; offset -100 and speed 300 give
                    // -400, so it springs back to 0 at full opacity.
                    if (offsetX > 0) {
                        xVelocity = offsetX + Math.abs(xVelocity);
                    } else {
                        xVelocity = offsetX - Math.abs(xVelocity);
                    }

                    float alphaStart, alphaEnd;

                    if(xVelocity <= -halfWidth) {
                        alphaStart = 1f - Math.abs(offsetX) / (halfWidth);
                        // The start opacity continues from the drag's fade so the animation does
                        // not jump, and it is clamped because offsets past halfWidth would make it
                        // negative.
                        if (alphaStart < 0) alphaStart = 0f;
                        alphaEnd = 0f;
                        // Sliding 10 pixels past halfWidth with an end opacity of 0 makes
                        // animateSlide remove the notification when the animation finishes.
                        animateSlide(offsetX, -(halfWidth + 10), alphaStart, alphaEnd);
                    } else if(xVelocity <= halfWidth) {
                        alphaStart = 1f - Math.abs(offsetX) / (halfWidth);
                        if (alphaStart < 0) alphaStart = 0f;
                        alphaEnd = 1f;
                        animateSlide(offsetX, 0, alphaStart, alphaEnd);
                    } else {
                        alphaStart = 1f - Math.abs(offsetX) / (halfWidth);
                        if (alphaStart < 0) alphaStart = 0f;
                        alphaEnd = 0f;
                        animateSlide(offsetX, halfWidth + 10, alphaStart, alphaEnd);
                    }

                    // Reset right away, so the next drag measures its offset and fade from zero.
                    offsetX = 0;
                    swipeDirection = SwipeDirection.NONE;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void trackVelocity(MotionEvent ev) {
        // Obtained lazily because dismissal and fade-out recycle the tracker and set it to null;
        // the next touch event then gets a fresh one.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    public void slideTo(int x) {
        float alphaStart, alphaEnd;
        // Opacity falls linearly from 1 at offset 0 to 0 at halfWidth; with halfWidth 540, moving
        // from 0 to 270 fades from 1 to 0.5. A drag reaching halfWidth ends at 0, which also makes
        // animateSlide remove the notification.
        alphaStart = 1f - Math.abs(offsetX) / (halfWidth);
        alphaEnd = 1f - Math.abs(x) / (halfWidth);

        if (alphaStart < 0) alphaStart = 0f;
        if (alphaEnd < 0) alphaEnd = 0f;

        animateSlide(offsetX, x, alphaStart, alphaEnd);
        // Remembered so the next move animates from here and the release logic knows the final
        // offset.
        offsetX = x;
    }


    /**
     * Each call starts a new animator set from fromX, so rapid moves restart the translation from
     * the last recorded offset.
     */
    public void animateSlide(final float fromX, final float toX, final float alphaStart, final float alphaEnd) {
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(rootView, "alpha", alphaStart, alphaEnd);
        ObjectAnimator animation = ObjectAnimator.ofFloat(rootView, "translationX", fromX, toX);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimation, animation);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only animations that end fully transparent remove the notification; -1 stops the
                // countdown without posting, and the tracker is released so a later touch obtains
                // a new one.
                if(alphaEnd == 0) {
                    NotificationController.getInstance(getContext()).removeCurrent();
                    timeout = -1;
                    if(velocityTracker != null) {
                        velocityTracker.clear();
                        try {
                            velocityTracker.recycle();
                        } catch (IllegalStateException e) {}
                        velocityTracker = null;
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }


    public void setNotification(final NotificationItem item) {
        notification = item;

        // Created on the calling thread's looper so CountdownThread can hand expiry back to that
        // thread; on expiry the item is first kept in the status bar if it asks for that, then
        // removed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (item.isKeptInStatusBar()) {
                    NotificationController.getInstance(getContext()).showInStatusBar(item);
                }
                NotificationController.getInstance(getContext()).remove(item);
            }
        };
        // Sticky items never start the countdown and stay until dismissed or swiped away; other
        // items count down from their duration in seconds.
        timeout = item.getDuration();
        countdownThread = new CountdownThread();
        if (!item.isSticky()) countdownThread.start();

        // A custom view replaces the default layout, so the icon, text and action setup below does
        // not run for it.
        if(item.getCustomView() != null) {
            setCustomView(item.getCustomView());
        } else {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.notification, rootView, false);
            rootView.addView(itemView);

            ImageView iconIM = (ImageView) itemView.findViewById(R.id.iconIM);
            TextView titleTV = (TextView) itemView.findViewById(R.id.titleTV);
            TextView timeTV = (TextView) itemView.findViewById(R.id.timeTV);
            TextView messageTV = (TextView) itemView.findViewById(R.id.messageTV);

            iconIM.setImageResource(item.getIcon());
            titleTV.setText(item.getTitle());
            messageTV.setText(item.getMessage());
            // Shows when the view was filled, as hours and minutes on a 24-hour clock.
            timeTV.setText(new SimpleDateFormat("HH:mm").format(new Date()));

            // At most three actions get a menu entry; each shown entry sends its PendingIntent and
            // then dismisses, and a cancelled intent leaves the notification shown.
            if(item.isExpanded() && item.getActions().size() > 0) {
                itemView.findViewById(R.id.menuL).setVisibility(VISIBLE);
                itemView.findViewById(R.id.line).setVisibility(VISIBLE);
                itemView.findViewById(R.id.menu1).setVisibility(VISIBLE);

                ImageView menuIM1 = (ImageView) itemView.findViewById(R.id.menuIM1);
                ImageView menuIM2 = (ImageView) itemView.findViewById(R.id.menuIM2);
                ImageView menuIM3 = (ImageView) itemView.findViewById(R.id.menuIM3);
                TextView menuText1 = (TextView) itemView.findViewById(R.id.menuText1);
                TextView menuText2 = (TextView) itemView.findViewById(R.id.menuText2);
                TextView menuText3 = (TextView) itemView.findViewById(R.id.menuText3);

                menuIM1.setImageResource(item.getActions().get(0).icon);
                menuText1.setText(item.getActions().get(0).title);

                itemView.findViewById(R.id.menu1).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            item.getActions().get(0).actionIntent.send();
                            dismiss();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                });

                if(item.getActions().size() > 1) {
                    itemView.findViewById(R.id.menu2).setVisibility(VISIBLE);
                    menuIM2.setImageResource(item.getActions().get(1).icon);
                    menuText2.setText(item.getActions().get(1).title);
                    itemView.findViewById(R.id.menu2).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                item.getActions().get(1).actionIntent.send();
                                dismiss();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                if(item.getActions().size() > 2) {
                    itemView.findViewById(R.id.menu3).setVisibility(VISIBLE);
                    menuIM3.setImageResource(item.getActions().get(2).icon);
                    menuText3.setText(item.getActions().get(2).title);
                    itemView.findViewById(R.id.menu3).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                item.getActions().get(2).actionIntent.send();
                                dismiss();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    // Counts the remaining display time down once a second; at zero the notification expires.
    private class CountdownThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Reads the timeout written by the touch and removal paths on other threads; an
            // interrupt during sleep skips that decrement, and the loop then rechecks timeout.
            // Example: a duration of 3 gives three one-second sleeps, reaches 0 and posts once.
            while (timeout > 0) {
                try {
                    sleep(1000);
                    timeout--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Only exactly 0 posts; -1, set by dismiss or a fade-out, means removal has already
            // happened elsewhere.
            if(timeout == 0) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    protected void dismiss() {
        NotificationController.getInstance(getContext()).dismissCurrent();
        // Set before the interrupt so the woken CountdownThread sees -1, leaves its loop and posts
        // nothing.
        timeout = -1;
        countdownThread.interrupt();
        // Releasing the tracker here means the next touch event obtains a fresh one in
        // trackVelocity.
        if(velocityTracker != null) {
            try {
                velocityTracker.clear();
                velocityTracker.recycle();
            } catch (IllegalStateException e) {}
            velocityTracker = null;
        }
    }

}
