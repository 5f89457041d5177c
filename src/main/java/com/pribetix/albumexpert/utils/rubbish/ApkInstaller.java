package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;

import clean.PackageInstaller;

import java.io.File;

public class ApkInstaller {
    public static synchronized boolean installApk(Context context, String packageName, String apkPath, boolean removeApkFileIfFailed) {
        File file = new File(apkPath);
        // With removeApkFileIfFailed true, an existing file at apkPath is deleted before install
        // is called.
        if (removeApkFileIfFailed && file.exists()) {
            file.delete();
        }
        final boolean installed = PackageInstaller.install(context, packageName, apkPath);
        return installed;
    }
}
