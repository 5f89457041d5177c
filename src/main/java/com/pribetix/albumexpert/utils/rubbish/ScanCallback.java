/*
 * Receives a path with its size, leaf flag, package name and type.
 */
package com.pribetix.albumexpert.utils.rubbish;

public interface ScanCallback {
    void onScanItem(String path, long size, int isLeaf, String pkgName, int type);
}
