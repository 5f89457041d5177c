package clean;

/**
 * One language's display name of a residual rule: the langname row id and, once loaded, its text.
 */
public class LangNameEntry {
    public long id;
    public String name;

    @Override
    public String toString() {
        return id + ":" + name;
    }
}
