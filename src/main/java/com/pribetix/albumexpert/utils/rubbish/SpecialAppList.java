/*
 * Holds the fixed set of package names that CacheDirScanner treats as special, scanning them first
 * and giving each an extra item.
 */
package com.pribetix.albumexpert.utils.rubbish;

import java.util.HashSet;
import java.util.Set;

public class SpecialAppList {

    public static Set<String> specialPackages = new HashSet<String>();

    static {
        specialPackages.add("com.whatsapp");
        specialPackages.add("com.facebook.katana");
        specialPackages.add("com.tencent.mm");
    }
}
