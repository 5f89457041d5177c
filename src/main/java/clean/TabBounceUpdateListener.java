package clean;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Scales a tab icon by the animated value (1.0 → 1.2 → 1.0) around the centre of its measured
 * width.
 */
public class TabBounceUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final View view;
    private final int width;

    public TabBounceUpdateListener(View view, int width) {
        this.view = view;
        this.width = width;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float scale = (Float) animation.getAnimatedValue();
        if (width > 0) {
            view.setPivotX(width / 2f);
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
