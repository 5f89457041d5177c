/*
 * A predicate that returns whether a given path string is accepted.
 */
package clean;

public interface PathFilter {
    boolean accept(String path);
}
