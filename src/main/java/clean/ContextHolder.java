/*
 * Returns the application object App.app through a lazily loaded holder class. The value is read
 * once, the first time getAppContext runs, and never refreshed.
 */
package clean;

import android.content.Context;

import com.pribetix.albumexpert.App;

public class ContextHolder {
    private Context appContext;

    private ContextHolder() {
        appContext = App.app;
    }

    public static Context getAppContext() {
        return getInstance().appContext;
    }

    private static ContextHolder getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static ContextHolder instance = new ContextHolder();
    }
}
