/*
 * Mutable scan bookkeeping: a count, a last time starting at -1, a dirty flag and item
 * collections. Only seenPaths starts non-null, and the rest stay null until assigned.
 */
package com.pribetix.albumexpert.utils.rubbish;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RubbishScanState {
    public int count = 0;
    public long lastTime = -1;
    public boolean dirty = false;
    public List<PackageCacheDao> items;
    public HashMap<String, List<PackageCacheDao>> itemsByKey;
    public Set<Long> ids;
    public Set<String> names;
    public Set<String> seenPaths = new HashSet<>();
}
