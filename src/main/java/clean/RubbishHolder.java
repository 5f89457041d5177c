/*
 * Holds one RubbishItem reference in a public field, null by default.
 */
package clean;

public class RubbishHolder {
    public com.pribetix.albumexpert.utils.rubbish.RubbishItem item;
}
