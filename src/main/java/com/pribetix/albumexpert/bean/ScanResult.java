package com.pribetix.albumexpert.bean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the photo cleaner's scan found: the items and the set of their paths.
 */
public class ScanResult {
    public Set<String> paths = new HashSet<String>();
    public List<CleanItem> items = new ArrayList<CleanItem>();
}
