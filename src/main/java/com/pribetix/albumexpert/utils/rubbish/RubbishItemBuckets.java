/*
 * Plain holder that groups CleanItem results by category in public, pre-created mutable lists. It
 * also has two string sets for exclusions and a map from Long keys to item lists. It has no logic:
 * callers fill and read the fields directly, and every collection starts empty rather than null.
 */
package com.pribetix.albumexpert.utils.rubbish;

import com.pribetix.albumexpert.bean.CleanItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RubbishItemBuckets {
    public List<CleanItem> junkItems = new ArrayList<CleanItem>();
    public List<CleanItem> cacheItems = new ArrayList<CleanItem>();
    public List<CleanItem> apkItems = new ArrayList<CleanItem>();
    public List<CleanItem> logItems = new ArrayList<CleanItem>();
    public List<CleanItem> thumbnailItems = new ArrayList<CleanItem>();
    public List<CleanItem> tempItems = new ArrayList<CleanItem>();
    public List<CleanItem> emptyDirItems = new ArrayList<CleanItem>();
    public List<CleanItem> residualItems = new ArrayList<CleanItem>();
    public List<CleanItem> largeItems = new ArrayList<>();
    public List<CleanItem> duplicateItems = new ArrayList<>();
    public Set<String> excludedPaths = new HashSet<>();
    public Set<String> excludedPackages = new HashSet<>();
    public HashMap<Long, List<CleanItem>> itemsByTime = new HashMap<>();
}
