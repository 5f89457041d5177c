/*
 * Reads /proc/meminfo line by line to report total memory and an estimate of available memory, in
 * the kilobyte units the file uses. Both methods return -1 when the file cannot be read or the
 * needed lines are missing or unparsable, and close the reader on the success and failure paths
 * alike.
 */
package com.pribetix.albumexpert.utils.rubbish;

import java.io.BufferedReader;
import java.io.FileReader;

public class MemInfoReader {

    public static long getTotalMemory() {
        FileReader fReader = null;
        BufferedReader bReader = null;
        String totalMem = null;
        try {
            String line;
            fReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader2 = new BufferedReader(fReader);
            bReader = bufferedReader2;
            while ((line = bufferedReader2.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Splitting on runs of spaces turns "MemTotal:     3891234 kB" into
                    // ["MemTotal:", "3891234", "kB"], so index 1 is the number.
                    totalMem = line.split(" +")[1];
                    break;
                }
            }
            // If no MemTotal line was found totalMem is still null, Long.valueOf throws, and the
            // catch returns -1.
            long totalMemorySize = Long.valueOf(totalMem);
            try {
                bReader.close();
            } catch (Exception e) {
            }
            return totalMemorySize;
        } catch (Exception e2) {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (Exception e) {
                }
            }
            return -1;
        } catch (Throwable th) {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (Exception e) {
                }
            }
            throw th;
        }
    }

    /**
     * Sums MemFree, Buffers and Cached, e.g. 100000 + 20000 + 300000 = 420000 kB. The loop stops
     * once three matching lines have been counted; if any of the three is missing its value stays
     * null, the sum throws, and -1 is returned.
     */
    public static long getAvailableMemory() {
        FileReader fReader = null;
        BufferedReader bReader = null;
        String mfre = null;
        String buff = null;
        String cache = null;
        int count = 0;

        String line;
        try {
            fReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader2 = new BufferedReader(fReader);
            bReader = bufferedReader2;
            while (true) {
                if ((line = bufferedReader2.readLine()) == null) {
                    break;
                }
                // Matching is by line prefix, so SwapCached is not taken for Cached.
                if (line.startsWith("MemFree")) {
                    count++;
                    mfre = line.split(" +")[1];
                    if (count >= 3) {
                        break;
                    }
                } else if (line.startsWith("Buffers")) {
                    count++;
                    buff = line.split(" +")[1];
                    if (count >= 3) {
                        break;
                    }
                } else if (line.startsWith("Cached")) {
                    count++;
                    cache = line.split(" +")[1];
                    if (count >= 3) {
                        break;
                    }
                }
            }
            long v = Long.valueOf(mfre) + Long.valueOf(buff) + Long.valueOf(cache);
            try {
                bReader.close();
            } catch (Exception e2) {
            }
            return v;
        } catch (Exception e4) {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (Exception e3) {
                }
            }
            return -1;
        } catch (Throwable th) {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (Exception e) {
                }
            }
            throw th;
        }
    }

}
