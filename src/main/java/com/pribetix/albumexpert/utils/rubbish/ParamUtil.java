/*
 * Builds the map of device and app parameters from a process-wide singleton. buildParams asks for
 * a fixed list of keys, and buildParamMap fills each one. Package name and screen size and density
 * come from fields that initDeviceInfo fills once, while packageName is still empty; channel,
 * version, locale and time are read fresh on every call.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import clean.ChannelReader;
import clean.DeviceInfo;
import clean.DeviceUtils;
import clean.KeyProvider;
import clean.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ParamUtil implements Runnable {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ParamUtil instance;
    private String packageName;
    private int screenHeight;
    private int screenDpi;
    private int screenWidth;
    private String signatureHash;
    private String installerPackage;

    private enum ParamKey {
        client_id,
        android_id,
        product_id,
        channel_id,
        version_code,
        version_name,
        mode,
        manufacturer,
        sdk,
        os,
        network,
        country_code,
        locale,
        sigHash,
        pkg,
        width,
        height,
        densityDpi,
        installSource,
        network_int,
        locale_time,
        locale_zone
    }

    public static ParamUtil getInstance() {
        if (instance == null) {
            synchronized (ParamUtil.class) {
                if (instance == null) {
                    instance = new ParamUtil();
                }
            }
        }
        return instance;
    }

    /**
     * An empty package name marks that initDeviceInfo has not run yet.
     */
    private ParamUtil() {
        this.packageName = "";
        this.signatureHash = "";
        this.installerPackage = "";
        this.screenWidth = 0;
        this.screenHeight = 0;
        this.screenDpi = 0;
    }

    private String getVersionName(Context context) {
        return RubbishEnvHolder.getConfig().getAppVersion();
    }

    /**
     * Requests twelve keys without URL encoding and logs the resulting map and the time taken in
     * milliseconds.
     */
    public Map<String, String> buildParams(Context context) {
        long startTime = System.currentTimeMillis();

        Map<String, String> map = buildParamMap(context, false, ParamKey.client_id, ParamKey.product_id, ParamKey.channel_id, ParamKey.version_code, ParamKey.version_name, ParamKey.locale, ParamKey.pkg, ParamKey.width, ParamKey.height, ParamKey.densityDpi, ParamKey.locale_time, ParamKey.locale_zone);
        Logger.debug("ParamUtil", "params: " + map);
        long endTime = System.currentTimeMillis() - startTime;
        Logger.debug("ParamUtil", "build params cost=" + endTime + "ms");
        return map;
    }

    /**
     * Returns an empty map for no keys. A key asked for twice overwrites its entry; keys without a
     * case, such as network, are stored as "default" with an empty value. useURLEncode affects
     * only the channel value.
     */
    private Map<String, String> buildParamMap(Context context, boolean useURLEncode, ParamKey... keyArray) {
        Map<String, String> map = new HashMap();
        if (keyArray == null || keyArray.length == 0) {
            return map;
        }
        Context appContext = context.getApplicationContext();
        StringBuilder STR = new StringBuilder(256);
        if (TextUtils.isEmpty(this.packageName)) {
            initDeviceInfo(context);
        }

        for (ParamKey key : keyArray) {
            switch(key) {
                case client_id:
                    map.put("clientId", DeviceInfo.getClientId());
                    break;
                case product_id:
                    // The product id is a fixed constant, sent as text.
                    map.put("pid", String.valueOf(30411));
                    break;
                case channel_id:
                    String channel = ChannelReader.getChannel(appContext);
                    if (useURLEncode) {
                        channel = urlEncode(channel);
                    }
                    map.put("channelId", channel);
                    break;
                case version_code:
                    map.put("versionCode", String.valueOf(DeviceUtils.getVersionCode(appContext)));
                    break;
                case version_name:
                    map.put("versionName", getVersionName(appContext));
                    break;
                case locale:
                    map.put("local", getLocale());
                    break;
                case pkg:
                    map.put("packageName", this.packageName);
                    break;
                case width:
                    map.put("screenWidth", String.valueOf(this.screenWidth));
                    break;
                case height:
                    map.put("screenHeight", String.valueOf(this.screenHeight));
                    break;
                case densityDpi:
                    map.put("screenDpi", String.valueOf(this.screenDpi));
                    break;
                case locale_time:
                    Date date = Calendar.getInstance().getTime();
                    // Local wall-clock time as 14 digits from year to second, in the default time
                    // zone.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                    map.put("localeTime", formatter.format(date));
                    break;
                case locale_zone:
                    // The raw offset excludes daylight saving and is converted from milliseconds
                    // to minutes, e.g. 28800000 ms gives 480 and -18000000 gives -300.
                    int rawOffset = Calendar.getInstance().getTimeZone().getRawOffset();
                    map.put("localeZone", String.valueOf(TimeUnit.MINUTES.convert((long) rawOffset, TimeUnit.MILLISECONDS)));
                    break;
                default:
                    map.put("default", "");
                    break;
            }
        }

        return map;
    }

    /**
     * Reads the package's first signing certificate (flag 64 is PackageManager.GET_SIGNATURES) and
     * its installer name, then the default display's metrics. A failure in the package lookup is
     * only logged, so the screen values are still read.
     */
    private void initDeviceInfo(Context context) {
        PackageManager pm = context.getPackageManager();

        this.packageName = context.getPackageName();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(this.packageName, 64);
            if (!(packageInfo == null || packageInfo.signatures == null || packageInfo.signatures.length <= 0)) {
                this.signatureHash = KeyProvider.digest(packageInfo.signatures[0].toByteArray());
            }

            this.installerPackage = pm.getInstallerPackageName(this.packageName);

        } catch (Exception err) {
            Logger.debug("ParamUtil", "err", err);
        }

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);

        this.screenWidth = displaymetrics.widthPixels;
        this.screenHeight = displaymetrics.heightPixels;
        this.screenDpi = displaymetrics.densityDpi;
    }

    private String getLocale() {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            return "";
        }
        // Language and country joined and lower-cased, e.g. Locale en_US gives "en_us"; a locale
        // with no country gives "en_".
        return (locale.getLanguage() + "_" + locale.getCountry()).toLowerCase(Locale.ENGLISH);
    }

    /**
     * Uses form encoding, so spaces become '+'; returns null only if UTF-8 were unsupported.
     */
    public static String urlEncode(String input) {
        try {
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public void run() {
    }
}
