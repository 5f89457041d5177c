/*
 * Animates a displayed number from its last settled value toward a target and reports each changed
 * intermediate value to a Listener. setTargetValue stores the target and starts a ValueAnimator
 * only when none is running. A target that changes during a run is picked up in onAnimationEnd,
 * which settles on the value the run was aiming at. It then chains another run until the settled
 * value equals the target. Each run sweeps an int up to maxValue and maps it onto baseValue plus a
 * proportional share of delta.
 */
package clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public class AnimatedProgress extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {

    public interface Listener {
        void onStart();

        void onProgress(long current);

        void onEnd(long current);
    }


    private long baseValue;
    private long delta;
    private long pendingValue;
    private long currentValue;
    private long targetValue;
    private int duration = 1000;
    private int maxValue = 100;
    private ValueAnimator animator;
    private Listener listener;

    private boolean accelerated = false;

    public void setTargetValue(long value) {

        boolean running = animator != null && animator.isRunning();


        // An unchanged target returns early. The running state is read before this, so a run in
        // flight is never restarted.
        if (targetValue == value) {
            return;
        }

        targetValue = value;

        // While a run is in flight the new target is only stored. onAnimationEnd then finds that
        // it differs from pendingValue and chains another run.
        if (!running) {
            startAnimation();
        }
    }

    void startAnimation() {

        // pendingValue freezes the end point of this run, so later setTargetValue calls cannot
        // move it mid-sweep.
        pendingValue = targetValue;
        delta = pendingValue - baseValue;

        animator = ValueAnimator.ofInt(maxValue);
        animator.addUpdateListener(this);
        animator.addListener(this);
        if (!accelerated) {
            animator.setDuration(duration);
        } else {
            // In accelerated mode the duration scales with distance. A delta of 400 gives u = 2
            // and 2000 ms at the default 1000 ms. Any delta under 200, including a negative one,
            // is raised back to the base duration.
            float u = delta / 200f;
            long fix = (int) (duration * u);
            if (fix < duration)
                fix = duration;
            animator.setDuration(fix);
        }


        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        int current = (int) animation.getAnimatedValue();
        // delta * current is computed as a long before dividing. A base of 20, a delta of 30 and a
        // current of 50 out of 100 give 20 + 1500 / 100 = 35. Repeats of the same value are not
        // reported.
        long value = baseValue + delta * current / maxValue;

        if (currentValue != value) {
            currentValue = value;
            if (listener != null) {
                listener.onProgress(currentValue);
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        // Clearing the animator first means a setTargetValue call from inside onEnd sees nothing
        // running and starts a new run.
        animator = null;

        // The run settles on its planned end point, not on the last reported frame. This also
        // holds when the run was cancelled.
        baseValue = currentValue = pendingValue;

        if (currentValue != targetValue) {
            startAnimation();
        } else if (listener != null) {
            listener.onEnd(currentValue);
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    public void cancel() {
        if (animator != null) {
            // Pinning the target to the current run's end point stops onAnimationEnd from chaining
            // another run.
            targetValue = pendingValue;
            animator.cancel();
        }
    }

    public void reset() {
        // A running animator is not stopped here. Its end callback would settle on the
        // pendingValue zeroed here.
        baseValue = delta = pendingValue = currentValue = targetValue = 0;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
