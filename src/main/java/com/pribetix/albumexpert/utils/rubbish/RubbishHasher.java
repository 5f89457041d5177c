/*
 * Hashes a key to a long by appending a fixed suffix, digesting the bytes with ByteTransformer and
 * converting the result. A null digest gives 0.
 */
package com.pribetix.albumexpert.utils.rubbish;

import clean.ByteTransformer;

public class RubbishHasher {
    public static long hashKey(String key) {
        byte[] hash = ByteTransformer.digest((key + "booster").getBytes());
        if (hash != null) {
            return ByteTransformer.toLong(hash);
        }
        return 0L;
    }
}
