package clean;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Plays the float menu's rocket animations.
 */
public class FloatAnimationHelper {

    private static final FloatAnimationHelper instance = new FloatAnimationHelper();

    public static FloatAnimationHelper getInstance() {
        return instance;
    }

    public void play(LottieAnimationView star, LottieAnimationView circle) {
        star.playAnimation();
        circle.playAnimation();
    }
}
