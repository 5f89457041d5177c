package clean;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends a tab's slide or press animation: the animation is cleared and its view hidden again.
 */
public class TabScaleInListener implements Animation.AnimationListener {

    private final View view;

    public TabScaleInListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.clearAnimation();
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
