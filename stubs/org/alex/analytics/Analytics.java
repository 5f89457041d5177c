/*
 * Stand-in for the maker's analytics SDK (org.alex.analytics). There is no analytics server here:
 * getLogger returns a working logger that writes each event to the Android log.
 */
package org.alex.analytics;

import android.os.Bundle;
import android.util.Log;

import clean.EventLogger;

public class Analytics {

    public static EventLogger getLogger(final String name) {
        return new EventLogger() {
            @Override
            public void logEvent(int eventId, Bundle params) {
                Log.i("Analytics", name + " event " + eventId + " " + params);
            }
        };
    }
}
