package clean;

import android.content.Context;

/**
 * Animation controller kept by the float menu adapter; its menu items carry no animations, so
 * pausing and resuming have nothing to act on.
 */
public class FloatManager {

    public FloatManager(Context context) {
    }

    public void pause() {
    }

    public void resume() {
    }
}
