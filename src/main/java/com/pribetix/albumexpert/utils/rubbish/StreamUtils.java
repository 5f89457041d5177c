/*
 * Copies one stream into another in 8 KB chunks and closes both whatever the outcome.
 */
package com.pribetix.albumexpert.utils.rubbish;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    /**
     * Returns false for a null stream, closing neither, or when a read or write throws. Copying
     * stops when read returns 0 or -1, and errors from close are ignored.
     */
    public static boolean copyStream(InputStream inputStram, OutputStream outputStram) {
        if (inputStram == null || outputStram == null)
            return false;
        byte[] buffer = new byte[8192];
        int length = 0;
        try {
            while ((length = inputStram.read(buffer)) > 0) {
                outputStram.write(buffer, 0, length);
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                inputStram.close();
                outputStram.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

}
