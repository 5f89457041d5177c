package com.pribetix.albumexpert.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import clean.Logger;

/**
 * Common base of the app's background services; startWithIntent is the one way they are started.
 */
public abstract class BaseService extends Service {

    /**
     * Starts the service. From API 26 the system refuses background starts with an
     * IllegalStateException (or a SecurityException); the start is then dropped and only logged.
     */
    public static void startWithIntent(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            Logger.error("BaseService", "startWithIntent failed: " + e.getMessage());
        }
    }
}
