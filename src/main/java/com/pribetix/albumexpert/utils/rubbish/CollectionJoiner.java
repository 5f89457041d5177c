/*
 * Joins a collection's elements with commas, wrapping each in single quotes when br is true. A
 * null or empty collection gives null, not an empty string. Example: [a, b] with br gives 'a','b'.
 */
package com.pribetix.albumexpert.utils.rubbish;

import java.util.Collection;

public class CollectionJoiner {
    public static String join(Collection c, boolean br) {
        if (c == null || c.isEmpty()) {
            return null;
        }

        int i = 0;
        StringBuilder sb = new StringBuilder();

        for (Object o : c) {
            if (i++ != 0) {
                sb.append(",");
            }
            if (br) {
                sb.append("'");
            }
            sb.append(o);
            if (br) {
                sb.append("'");
            }
        }
        return sb.toString();
    }
}
