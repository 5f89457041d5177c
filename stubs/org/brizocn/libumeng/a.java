/*
 * Stand-in for the maker's Umeng analytics wrapper (org.brizocn.libumeng); a(event) reports a page
 * event, which has no server here and does nothing.
 */
package org.brizocn.libumeng;

public class a {

    public static void a(String event) {
    }
}
