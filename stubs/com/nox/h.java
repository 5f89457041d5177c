/*
 * Stand-in for the maker's update-check SDK (com.nox); a() checks for an app update, which has no
 * server here and does nothing.
 */
package com.nox;

public class h {

    public static void a() {
    }
}
