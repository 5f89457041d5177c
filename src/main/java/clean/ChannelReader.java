/*
 * Derives a channel name and a list of tags from the name of an entry inside the installed APK
 * archive. getApkEntryName finds and caches that entry name. parseChannel splits the name on
 * underscores, keeping the second part as the channel and every later part as a tag. getChannel
 * and getTags run that parse lazily on first use. All state is static and shared by every caller,
 * and only the tag list is guarded by a lock.
 */
package clean;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelReader {

    /**
     * Cached entry name; once non-empty it is reused and the archive is not scanned again.
     */
    private static String channelEntry;
    private static String channel;
    private static List<String> tags = new ArrayList(2);

    /**
     * Looks in the APK at the application's source directory and falls back to a decoded value
     * when nothing is found; whichever result is non-empty is cached.
     */
    public static String getApkEntryName(Context context) {
        if (TextUtils.isEmpty(channelEntry)) {
            channelEntry = findEntryWithPrefix(context.getApplicationInfo().sourceDir, "");
        }

        if (TextUtils.isEmpty(channelEntry)) {
            channelEntry = StringCodec.decode(new byte[]{});
        }

        return channelEntry;
    }

    /**
     * Returns the first entry, in archive order, whose name starts with prefix; an empty prefix, a
     * failure to open or read the file, or no match all give an empty string. The finally block
     * closes the archive on every path, including the early return from inside the loop.
     */
    public static String findEntryWithPrefix(String apkFile, String prefix) {
        if (TextUtils.isEmpty(prefix)) {
            return "";
        } else {
            ZipFile zipfile = null;
            try {
                zipfile = new ZipFile(apkFile);
                Enumeration entries = zipfile.entries();

                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    if (entry != null) {
                        String entryName = entry.getName();
                        if (entryName.startsWith(prefix)) {
                            return entryName;
                        }
                    }
                }
            } catch (Exception ignore) {
            } finally {
                if (zipfile != null) {
                    try {
                        zipfile.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }

        return "";
    }

    /**
     * Parses again on each call for as long as the channel stays empty, and maps a missing channel
     * to an empty string rather than null.
     */
    public static String getChannel(Context context) {
        String c = channel;
        if (TextUtils.isEmpty(c)) {
            parseChannel(context);
            c = channel;
            if (TextUtils.isEmpty(c)) {
                c = "";
            }
        }

        return c;
    }

    /**
     * Hands back a copy taken under the lock, so a later parse never changes a list a caller
     * already holds; throws if the tags are still empty after parsing.
     */
    static List<String> getTags(Context context) {
        List<String> tagList = null;
        synchronized (tags) {
            tagList = new ArrayList<String>(tags);
        }

        if (!tagList.isEmpty()) {
            return tagList;
        }
        parseChannel(context);
        synchronized (tags) {
            tagList = new ArrayList<String>(tags);
        }

        if (tagList.isEmpty()) {
          throw new RuntimeException("Tags cannot be empty.");
        }
        return tagList;
    }

    /**
     * For example, "a_web_t1_t2" splits into ["a","web","t1","t2"], giving channel "web" and tags
     * ["t1","t2"]; fewer than three parts, or an empty second part, leaves the channel and tags
     * unchanged.
     */
    private static void parseChannel(Context context) {
        String entryName = getApkEntryName(context);
        if (TextUtils.isEmpty(entryName)) {
            return;
        }

        String[] parts = entryName.split("_");
        if (parts != null && parts.length >= 3) {
            String channelTmp = parts[1];
            if (TextUtils.isEmpty(channelTmp)) {
                return;
            }
            channel = channelTmp;

            List<String> tmpTags = new ArrayList<String>();
            for (int i = 2; i < parts.length; i++) {
                tmpTags.add(parts[i]);
            }

            // The tags are collected first and then swapped in under the lock, so getTags never
            // copies a half-filled list.
            synchronized (tags) {
                tags.clear();
                tags.addAll(tmpTags);
            }
        }

    }
}
