/*
 * Describes a source of a device identifier that reports whether it is supported.
 */
package clean;

public interface DeviceIdSource {
    boolean isSupported();

    String getDeviceId();
}
