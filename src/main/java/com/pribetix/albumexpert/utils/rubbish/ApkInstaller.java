package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;

import clean.PackageInstaller;

import java.io.File;

public class ApkInstaller {
    public static synchronized boolean installApk(Context context, String packageName, String apkPath, boolean removeApkFileIfFailed) {
        File file = new File(apkPath);
        final boolean installed = PackageInstaller.install(context, packageName, apkPath);
        // With removeApkFileIfFailed true, an existing file at apkPath is deleted when install
        // fails.
        if (removeApkFileIfFailed && !installed && file.exists()) {
            file.delete();
        }
        return installed;
    }
}
