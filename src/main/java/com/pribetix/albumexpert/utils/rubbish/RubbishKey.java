/*
 * Identifies an icon or label request by package name when the app is installed, otherwise by
 * label. Equality and hashing use only that key.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.text.TextUtils;

public class RubbishKey {
    public String packageName;
    public boolean installed;
    public String label;

    public String getPackageName() {
        return packageName;
    }

    public boolean isInstalled() {
        return installed;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return isInstalled() ? packageName : label;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof RubbishKey)){
            return false;
        }
        RubbishKey r = (RubbishKey)obj;
        String key1 = getKey();
        // An empty or null key is never equal to anything, not even an identical key.
        if(TextUtils.isEmpty(key1)){
            return false;
        }

        return key1.equals(r.getKey());
    }

    @Override
    public int hashCode() {
        String key = getKey();
        return key == null ? 0 : key.hashCode();
    }
}
