package clean;

import android.content.Context;
import android.util.Base64;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.utils.rubbish.BytesEncoder;

import java.security.SecureRandom;

/**
 * The app's secret key: made at random on first use and kept in the app's private preferences,
 * so it stays the same for the life of the installation. digest gives the MD5 of some bytes in
 * lower-case hex.
 */
public class KeyProvider {

    private static final String KEY_SECRET = "key_local_secret";

    public static synchronized String getKey() {
        Context context = App.app;
        String key = PreferenceUtils.getString(context, KEY_SECRET, null);
        if (key == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            PreferenceUtils.putString(context, KEY_SECRET, key);
        }
        return key;
    }

    public static String digest(byte[] data) {
        byte[] hash = ByteTransformer.digest(data);
        return hash == null ? "" : BytesEncoder.encode(hash);
    }
}
