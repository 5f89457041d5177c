/*
 * Reads rubbish-cleaning settings from cloud properties in the fm_ru.prop group: endpoint URLs,
 * the reduce switch, and cool-down and expiry lengths. It also reads scan rules from a data file.
 * A single shared instance keeps the context, and the first caller's context decides it. Each URL
 * joins a host, picked among the configured hosts, with a per-endpoint path property.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import clean.CloudPropertyManager;
import clean.FileOpener;
import clean.LineParser;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RubbishConfigReader {

    private Context context;
    private long cacheTtlMs = -1;

    public RubbishConfigReader(Context context) {
        if(!(context instanceof Application)) {
            // Keeps the application context rather than a passed Activity or Service, since the
            // instance lives in a static field.
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
    }

    private static RubbishConfigReader instance;

    public static synchronized RubbishConfigReader getInstance(Context context) {
        if(instance == null) {
            instance = new RubbishConfigReader(context);
        }
        return instance;
    }

    /**
     * @return pathApi url
     */
    public String getPathApiUrl() {

        String url = "rc.p";
        String defUrl = "v2/path/getinfo";

        return buildUrl(url, defUrl);
    }

    public String getReduceUrl() {
        String url = "rc.rp";
        String defUrl = "v1/redu/reqpath";

        return buildUrl(url, defUrl);
    }

    public boolean isReduceEnabled() {
        // Having no host at all counts as enabled. Otherwise only the value 2, which is also the
        // default, enables it.
        if(TextUtils.isEmpty(getHost())) {
            return true;
        }
        String val = CloudPropertyManager.getString(context, "fm_ru.prop", "rc.rt","2");

        if(TextUtils.isEmpty(val)) {
            return true;
        }
        return "2".equals(val);
    }

    private String buildUrl(String urlPrefix, String defUrlPostfix) {
        String host = getHost();
        if(TextUtils.isEmpty(host)) {
            return null;
        }

        String domain = "https://" + host + "/";

        String entry = CloudPropertyManager.getString(context, "fm_ru.prop", urlPrefix, defUrlPostfix);
        if(TextUtils.isEmpty(entry)) {
            return null;
        }
        String url = domain + entry;
        return url;
    }

    private String getHost() {
        String key = "rc." + "c";
        // The host count c defaults to 1, and a c of zero or less gives no host.
        int c = CloudPropertyManager.getInt(context, "fm_ru.prop", key, 1);
        if(c > 0) {
            // Spreads calls across hosts by uptime. With c = 3 and an uptime of 10,000,004 ms the
            // index is 2, which reads key rc.h2. With c = 1 the key is always rc.h0.
            long index = SystemClock.elapsedRealtime() % c;
            String domain = "rc.h" + index;
            String host = CloudPropertyManager.getString(context, "fm_ru.prop", domain,
                    "junk-rules.example");
            return host;
        }
        return null;
    }

    public long getCacheTtlMs() {
        // Caches only a positive value, so a zero or negative property is read again on every
        // call. The default of 300000 ms is five minutes.
        if(cacheTtlMs > 0) {
            return cacheTtlMs;
        }
        cacheTtlMs = CloudPropertyManager.getLong(context, "fm_ru.prop", "rcc", 300000L);
        return cacheTtlMs;
    }

    public long getTurboCoolDownMs() {
        // Not cached. The default of 1800000 ms is thirty minutes.
        return CloudPropertyManager.getLong(context, "fm_ru.prop", "rtcc", 1800000L);
    }

    public List<String> getScanRules() {
        InputStream inputStream = null;
        try {
            String dats = "fm_si.dat";
            inputStream = FileOpener.open(context, dats);
            List<String> dict = LineParser.parseLines(inputStream);
            return dict;
        } catch(FileNotFoundException e) {
            List<String> dict = new ArrayList<String>();
            dict.add("102|Android/data/com.disney.frozensaga_goo/files/Local.tmp||1");
            dict.add("102|tencent/MicroMsg|/\\w{32}/image2/\\w{2}/\\w{2}/\\w{32}\\.temp|1");
            dict.add("102|download/bin.tmp||1");
            dict.add("105|LOST.DIR||0");
            dict.add("106|LOST.DIR||0");
            dict.add("106|DCIM/.thumbnails||0");
            return dict;
        } catch(Exception e) {
            return null;
        }
    }

    public long getCacheExpireMs() {
        // The default is 259,200,000 ms, which is three days.
        return CloudPropertyManager.getLong(context, "fm_ru.prop", "pce", 3 * 24 * 3600 * 1000L);
    }
}
