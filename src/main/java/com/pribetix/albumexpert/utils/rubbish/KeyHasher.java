/*
 * Turns a key into an encoded digest string. The key is lower-cased with US rules and a fixed
 * suffix is appended. Its bytes then go through ByteTransformer.transform and are encoded by
 * BytesEncoder. Null is returned when the transform yields null.
 */
package com.pribetix.albumexpert.utils.rubbish;

import clean.ByteTransformer;

import java.util.Locale;

public class KeyHasher {
    public static String hashKey(String originalKey) {
        String lowerCaseWithSalt = originalKey.toLowerCase(Locale.US) + "booster";
        byte[] utfBytes = lowerCaseWithSalt.getBytes();
        byte[] hashBytes = ByteTransformer.transform(utfBytes);
        if (hashBytes != null) {
            return BytesEncoder.encode(hashBytes);
        }
        return null;
    }
}
