/*
 * Reads the default locale and builds a short language tag from it.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtils {
    public static String getLanguage2() {
        // Any exception yields null.
        try {
            String language = Locale.getDefault().getLanguage();
            return language;
        } catch (Exception e) {

        }
        return null;
    }
    public static String getCountry2() {
        try {
            String country = Locale.getDefault().getCountry();
            return country;
        } catch (Exception e) {

        }
        return null;
    }

    public static String getLocaleTag() {
        String language = getLanguage2();
        String country = getCountry2();
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        String region = null;
        // Only a country of tw, in any case, adds a region; e.g. zh with TW gives zh-tw, zh with
        // CN gives zh, and an empty language gives null.
        if ("tw".equalsIgnoreCase(country)) {
            region = "tw";
        } else {
            region = null;
        }
        // Locale.US keeps lowercasing free of locale rules such as the Turkish dotless i.
        language = language.toLowerCase(Locale.US);
        if (TextUtils.isEmpty(region)) {
            return language;
        }
        String tag = language +"-"+ region;
        return tag;
    }
}
