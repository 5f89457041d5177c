package clean;

/**
 * EventBus message: the list of fragment fragmentId enters (searching) or leaves a search;
 * restoreGrid brings the grid back when the search ends.
 */
public class SearchChangeEvent {
    public int fragmentId;
    public boolean searching;
    public boolean restoreGrid;
}
