/*
 * Shared static values: a synchronized list of three integer version codes, filled once by the
 * static initializer, and a VersionedKey built from version byte 1 and publicKeyBytes.
 */
package clean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Constants {
    public static final List<Integer> versionCodes = Collections.synchronizedList(new ArrayList());
    // DER-encoded public key (placeholder)
    private static final byte[] publicKeyBytes = new byte[]{(byte) 0};
    public static final VersionedKey publicKey = new VersionedKey((byte) 1, Constants.publicKeyBytes);

    static {
        versionCodes.add(Integer.valueOf(67253109));
        versionCodes.add(Integer.valueOf(67283317));
        versionCodes.add(Integer.valueOf(67276405));
    }
}
