/*
 * Keeps a small semicolon-separated text log of strings in the app's private files directory under
 * pkg_info/apk_log, and only touches it when RomChecker.isMiui() returns true. appendApkLog reads
 * the whole file, adds one entry at the end and rewrites it. removeLastApkLog reads it, drops the
 * final entry and rewrites it, so the two together behave like a stack. Both methods catch
 * Throwable and return quietly, so callers get no signal when the log could not be read or
 * written.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;

import clean.RomChecker;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ApkLogger {
    public static void appendApkLog(Context paramContext, String paramString) {
        if (!StringUtils.isEmpty(paramString))
            try {
                if (RomChecker.isMiui()) {
                    File file = new File(paramContext.getFilesDir(), "pkg_info");
                    // mkdirs creates pkg_info on first use; its result is ignored, and a later
                    // write failure is caught and dropped.
                    file.mkdirs();
                    file = new File(file, "apk_log");
                    ArrayList<String> arrayList = new ArrayList();
                    if (file.exists()) {
                        // StringUtils.split treats adjacent separators as one and yields no empty
                        // tokens, so an empty file gives an empty list; an entry that itself
                        // contains ';' is read back as several entries.
                        String[] arrayOfString = StringUtils.split(org.apache.commons.io.FileUtils.readFileToString(file, "utf-8"), ";");
                        if (arrayOfString != null)
                            arrayList.addAll(Arrays.<String>asList(arrayOfString));
                    }
                    arrayList.add(paramString);
                    org.apache.commons.io.FileUtils.writeStringToFile(file, StringUtils.join(arrayList, ";"), "utf-8");
                }
            } catch (Throwable throwable) {
                return;
            }
    }

    public static void removeLastApkLog(Context paramContext) {
        try {
            if (RomChecker.isMiui()) {
                File file = new File(paramContext.getFilesDir(), "pkg_info");
                file.mkdirs();
                file = new File(file, "apk_log");
                // If the file does not exist yet, readFileToString throws and the catch below
                // leaves everything unchanged.
                String[] arrayOfString = StringUtils.split(org.apache.commons.io.FileUtils.readFileToString(file, "utf-8"), ";");
                if (arrayOfString == null)
                    return;
                ArrayList<String> arrayList = new ArrayList();
                arrayList.addAll(Arrays.<String>asList(arrayOfString));
                if (arrayList.size() > 0)
                    arrayList.remove(arrayList.size() - 1);
                // Removing the only entry truncates the file to an empty string, e.g. "a" becomes
                // "", while "a;b" becomes "a".
                if (arrayList.size() == 0) {
                    org.apache.commons.io.FileUtils.writeStringToFile(file, "", "utf-8");
                    return;
                }
                org.apache.commons.io.FileUtils.writeStringToFile(file, StringUtils.join(arrayList, ";"), "utf-8");
            }
        } catch (Throwable throwable) {
        }
    }
}
