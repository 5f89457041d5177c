package clean;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in ECB mode: the same text and key always give the same bytes, so a stored value can be
 * compared with a freshly encrypted input.
 */
public class CryptoUtils {

    /** AES keyed with the first 16 bytes of the key's SHA-256. */
    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = new byte[16];
        System.arraycopy(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 0, keyBytes, 0, 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }

    /** Returns null for null input or on a cipher failure. */
    public static byte[] encrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.e("CryptoUtils", "encrypt error | " + e);
            return null;
        }
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Undoes encode; the wallpaper server stand-in reads requests with it. */
    public static byte[] decode(String data) {
        if (data == null) {
            return null;
        }
        return Base64.decode(data, Base64.NO_WRAP);
    }

    /** Undoes encrypt with the same key. Returns null for null input or on a cipher failure. */
    public static String decrypt(byte[] data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
