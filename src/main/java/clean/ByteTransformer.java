package clean;

import java.security.MessageDigest;

/**
 * The byte hashes the rule databases are keyed by (MD5), and the hex keys derived from them.
 */
public class ByteTransformer {

    /** MD5 of the bytes, or null when no digest is available. */
    public static byte[] digest(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            return null;
        }
    }

    /** Same hash as digest; used for the directory-name keys. */
    public static byte[] transform(byte[] data) {
        return digest(data);
    }

    /** The first eight bytes, big-endian. */
    public static long toLong(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < 8 && i < bytes.length; i++) {
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    /** Hex MD5 key of a string (e.g. a file path). */
    public static String encode(String str) {
        if (str == null) {
            return null;
        }
        byte[] hash = digest(str.getBytes());
        if (hash == null) {
            return null;
        }
        return com.pribetix.albumexpert.utils.rubbish.BytesEncoder.encode(hash);
    }
}
