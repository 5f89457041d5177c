/*
 * Supplies configuration and identity values to the org.odin.a base class. The three typed a(key,
 * default) lookups forward to org.cloud.library.d, and the identifier getters read from
 * DeviceInfo. The remaining methods return fixed constants: a version string, a number and three
 * service URLs.
 */
package clean;

public class CloudConfigImpl extends org.odin.a {


    @Override
    public long a(String key, long defaultValue) {
        // Each typed lookup forwards the key and default unchanged to the overload of the same
        // type.
        return org.cloud.library.d.a(key, defaultValue);
    }

    @Override
    public int a(String key, int defaultValue) {
        return org.cloud.library.d.a(key, defaultValue);
    }

    @Override
    public String a(String key, String defaultValue) {
        return org.cloud.library.d.a(key, defaultValue);
    }

    @Override
    public String c() {
        return DeviceInfo.getClientId();
    }

    @Override
    public String d() {

        return DeviceInfo.getChannelId();
    }

    @Override
    public String e() {
        return DeviceInfo.getDeviceId();
    }

    /**
     * Constants are compiled in, so changing what the base class receives means editing these
     * returns.
     */
    @Override
    public String a() {
        return "2.2.0.1601";
    }

    @Override
    public int b() {
        return 13;
    }

    @Override
    public String f() {
        return "http://user.service.example/v4/u/w";
    }

    @Override
    public String g() {
        return "http://user.service.example/v4/ds/w";
    }

    @Override
    public String h() {
        return "http://user.service.example/v4/dd/w";
    }
}
