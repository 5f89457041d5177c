/*
 * Encrypts the text with the key from KeyProvider and returns the CryptoUtils encoding of the
 * resulting bytes.
 */
package clean;

public class StringEncoder {

    public static String transformString(String data) {
        byte[] result = CryptoUtils.encrypt(data, KeyProvider.getKey());
        return CryptoUtils.encode(result);
    }
}
