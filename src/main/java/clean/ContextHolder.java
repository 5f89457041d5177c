package clean;

import android.content.Context;

/**
 * Holder idiom. The instance is created when getInstance first loads SingletonHolder.
 */
public class ContextHolder {
    private Context appContext;

    private ContextHolder() {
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
