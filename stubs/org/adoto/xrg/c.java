/*
 * Stand-in for the maker's remote-config SDK (org.adoto.xrg): the update callback.
 */
package org.adoto.xrg;

public interface c {

    void a(boolean needUpdate);
}
