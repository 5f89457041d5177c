// Stand-in for the maker's out-of-app popup SDK state: nothing blocks or suppresses the charge
// report here (the SDK is not served by any registry). Accepts a null context.
package clean;

import android.content.Context;

public class PopupState {

    private static final PopupState INSTANCE = new PopupState();

    public static PopupState getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isBlocked() {
        return false;
    }

    public boolean isSuppressed() {
        return false;
    }
}
