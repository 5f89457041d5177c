/*
 * Stand-in for the maker's ad mediation SDK (org.hulk.mediation.openapi, obfuscated names kept as the
 * callers use them). No ad network is reachable here: ads never fill.
 */
package org.hulk.mediation.openapi;

import android.os.Handler;
import android.os.Looper;

import clean.AdError;

/** Reports "no fill" to a caller on the main thread, as the SDK does after a failed request. */
final class NoFill {

    static final int CODE_NO_FILL = 3;

    private NoFill() {
    }

    static AdError error() {
        return new AdError(CODE_NO_FILL, "no fill");
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
