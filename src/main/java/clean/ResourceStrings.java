package clean;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

import com.pribetix.albumexpert.App;

/**
 * Resources of the application context, for code that has no context of its own.
 */
public class ResourceStrings {

    public static String getString(int resId) {
        return App.app.getResources().getString(resId);
    }

    public static float getDimension(int resId) {
        return App.app.getResources().getDimension(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return App.app.getResources().getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(int resId) {
        return App.app.getResources().getDrawable(resId);
    }

    public static LayoutInflater getInflater() {
        return LayoutInflater.from(App.app);
    }
}
