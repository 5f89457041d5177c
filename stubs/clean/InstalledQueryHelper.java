/*
 * Stand-in for the maker's ad SDK type that decides whether an ad may show, from the time since
 * install, the network state and how often it has loaded (ShowFrequencyPolicy implements it).
 */
package clean;

public interface InstalledQueryHelper {

    boolean shouldDisplay(long installInterval, int networkState, int loadCount);
}
