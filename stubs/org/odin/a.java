/*
 * Stand-in for the maker's cloud-config SDK (org.odin): the configuration an app hands to it
 * (values, ids and server addresses). No cloud is reached here.
 */
package org.odin;

public abstract class a {

    public abstract long a(String key, long defaultValue);

    public abstract int a(String key, int defaultValue);

    public abstract String a(String key, String defaultValue);

    /** SDK version. */
    public abstract String a();

    /** Product id. */
    public abstract int b();

    /** Client id. */
    public abstract String c();

    /** Channel id. */
    public abstract String d();

    /** Device id. */
    public abstract String e();

    public abstract String f();

    public abstract String g();

    public abstract String h();
}
