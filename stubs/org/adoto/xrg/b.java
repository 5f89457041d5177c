/*
 * Stand-in for the maker's remote-config SDK (org.adoto.xrg); a() starts a sync, which has no
 * server here and does nothing.
 */
package org.adoto.xrg;

public class b {

    public static void a() {
    }
}
