package clean;

import android.content.Context;
import android.provider.Settings;

import java.util.Locale;

/**
 * Ids and facts of this install that the cloud, stats and wallpaper code send with their requests.
 */
public class DeviceInfo {

    /** The application context, set up by SdkConfig at start. */
    public static Context getContext() {
        return SdkConfig.getContext();
    }

    /** Android id of this device and user. */
    public static String getDeviceId() {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The client is this install: the device id. */
    public static String getClientId() {
        return getDeviceId();
    }

    public static String getChannelId() {
        Context context = getContext();
        return context == null ? "" : ChannelReader.getChannel(context);
    }

    /** The app id the wallpaper server knows the app by: its package name. */
    public static String getAppId() {
        Context context = getContext();
        return context == null ? "" : context.getPackageName();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /** Cloud updates are taken in the main process only. */
    public static boolean isCloudUpdateAllowed() {
        return SdkConfig.isMainProcess();
    }
}
