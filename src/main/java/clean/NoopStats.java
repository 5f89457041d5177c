/*
 * Offers a logging entry point that takes a Context and Bundle and discards both.
 */
package clean;

import android.content.Context;
import android.os.Bundle;

public class NoopStats {
    public static void logEmpty(Context context, Bundle bundle) {
        // No-op.
    }
}
