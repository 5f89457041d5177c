/*
 * A public-field settings record. selectedIds starts as an empty HashSet so ids can be added at
 * once, while every other field keeps its Java default.
 */
package clean;

import java.util.HashSet;
import java.util.Set;

public class ScanOptions {
    public int startIndex;
    public int endIndex;
    public int maxCount;
    public Set<Integer> selectedIds = new HashSet<>();
    public boolean enabled;
    public boolean visible;
    public String title;
    public String summary;
}
