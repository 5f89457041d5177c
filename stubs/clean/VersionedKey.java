/*
 * Stand-in for the maker's SDK type that holds a public key with its version (used to check signed
 * server answers). It only carries the two values.
 */
package clean;

public class VersionedKey {

    public final byte version;
    public final byte[] key;

    public VersionedKey(byte version, byte[] key) {
        this.version = version;
        this.key = key;
    }
}
