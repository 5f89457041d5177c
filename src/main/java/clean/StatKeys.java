/*
 * Holds six fixed string keys in a public static array and has no behaviour of its own.
 */
package clean;

public class StatKeys {

    public static final String [] statKeys = {
            "sex",
            "fav_book",
            "page_title",
            "page_content_id",
            "page_content_category",
            "page_content_label",

            };
}
