/*
 * Detects JPEG data, reads its EXIF orientation as a rotation in degrees, derives an image's file
 * suffix from its decoded MIME type, and checks whether a file exceeds a size given in KB. The
 * single enum constant SINGLE is the shared instance. isJpeg and readOrientation each read the
 * whole stream into memory through readStream and then parse the bytes, so each call needs a fresh
 * stream. The caller keeps ownership of the stream and closes it.
 */
package clean;

import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Exif Orientation Reader.
 *
 */
enum ExifOrientationReader {
    SINGLE;

    private final byte[] JPEG_SIGNATURE = new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};

    boolean isJpeg(final InputStream is) {
        return hasJpegSignature(readStream(is));
    }

    int readOrientation(final InputStream is) {
        return parseExifOrientation(readStream(is));
    }

    private boolean hasJpegSignature(final byte[] data) {
        if (data == null || data.length < 3) {
            return false;
        }

        // Only the first three bytes are compared, so any data that starts with JPEG_SIGNATURE
        // counts as JPEG.
        final byte signature[] = new byte[]{data[0], data[1], data[2]};
        return Arrays.equals(JPEG_SIGNATURE, signature);
    }

    /**
     * Walks the JPEG marker segments up to the first EXIF APP1 segment, then scans the entries of
     * the first TIFF IFD for tag 0x112; a bad length, a missing segment or a missing tag yields 0.
     */
    private int parseExifOrientation(final byte[] data) {
        if (data == null) {
            return 0;
        }

        int offset = 0;

        // 一次性解析出exif数据
        int exif = 0;
        // The loop stops at the first byte that is not 0xFF, or when fewer than four bytes remain;
        // inside the loop, offset already points at the marker byte after the 0xFF.
        while ((offset + 3) < data.length && (data[offset++] & 0xFF) == 0xFF) {
            int marker = data[offset] & 0xFF;

            // Skip fill bytes
            if (marker == 0xFF) {
                continue;
            }
            offset++;

            // SOI and TEM markers carry no segment
            if (marker == 0xD8 || marker == 0x01) {
                continue;
            }
            // End of image or start of scan ends the search without EXIF, so the method returns 0.
            if (marker == 0xD9 || marker == 0xDA) {
                break;
            }

            // Get the length of the segment
            int segmentLength = readUnsigned(data, offset, 2, false);
            // The length counts its own two bytes, so a value below 2 is invalid; a segment that
            // runs past the data also returns 0.
            if (segmentLength < 2 || (offset + segmentLength) > data.length) {
                return 0;
            }

            // Check whether APP1 segment is EXIF
            if (marker == 0xE1 && segmentLength >= 8
                    && readUnsigned(data, offset + 2, 4, false) == 0x45786966
                    && readUnsigned(data, offset + 6, 2, false) == 0) {
                // Skips the two length bytes, the four identifier bytes and two zero bytes, so
                // offset sits at the TIFF header and exif holds the TIFF block size.
                offset += 8;
                exif = segmentLength - 8;
                break;
            }

            // 跳到下一个AppMarker
            offset += segmentLength;
        }

        // 解析出tiff中的tag
        if (exif > 8) {
            // The first four TIFF bytes are read big-endian and must equal one of two header
            // values; the second means little-endian, and that byte order is used for every later
            // read.
            long byteOrder = readUnsigned(data, offset, 4, false);
            if (byteOrder == 0x4D4D002A || byteOrder == 0x49492A00) {
                boolean isLittleEndian = byteOrder == 0x49492A00;

                // The stored IFD offset is relative to the TIFF header; adding 2 skips the entry
                // count, so offset lands on the first 12-byte entry. Example: a stored 8 becomes
                // 10, and the count is then read 2 bytes before the new offset. Anything below 10,
                // including a negative four-byte read, is rejected.
                long firstIfdOffset = readUnsigned(data, offset + 4, 4, isLittleEndian) + 2;
                if (firstIfdOffset < 10 || firstIfdOffset > exif) {
                    return 0;
                }
                offset += firstIfdOffset;
                exif -= firstIfdOffset;

                // 读取ifd中目录数量
                long tagsNumber = readUnsigned(data, offset - 2, 2, isLittleEndian);
                do {
                    // Returns 0 once every entry has been checked or fewer than 12 bytes remain,
                    // so an oversized tag count cannot read past the block.
                    if (tagsNumber-- < 1 || exif < 12) {
                        return 0;
                    }

                    int tag = (int) readUnsigned(data, offset, 2, isLittleEndian);
                    switch (tag) {
                        case 0x112:
                            // The value field starts 8 bytes into an entry, after the 2-byte tag,
                            // 2-byte type and 4-byte count; only its first two bytes are read.
                            final int value = (int) readUnsigned(data, offset + 8, 2, isLittleEndian);
                            switch (value) {
                                // 3, 6 and 8 map to 180, 90 and 270 degrees; 1 and every other
                                // value give 0.
                                default:
                                case 1:
                                    return 0;
                                case 3:
                                    return 180;
                                case 6:
                                    return 90;
                                case 8:
                                    return 270;
                            }
                        default:
                            offset += 12;
                            exif -= 12;
                            break;
                    }
                } while (true);
            }
        }

        return 0;
    }

    /**
     * Decodes only the bounds to learn the MIME type, so "image/png" becomes ".png"; any
     * exception, including a missing MIME type, falls back to ".jpg". This method closes the
     * stream it opens.
     */
    String getImageSuffix(ImageSource photoSource) {
        InputStream is = null;
        try {
            BitmapFactory.Options imageOptions = new BitmapFactory.Options();
            imageOptions.inJustDecodeBounds = true;
            is = photoSource.open();
            BitmapFactory.decodeStream(is, null, imageOptions);
            String suffix = imageOptions.outMimeType.replace("image/", ".");
            return suffix;
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return ".jpg";
    }

    /**
     * destFileSize is in KB, and the shift by 10 multiplies it by 1024, so 100 means more than
     * 102400 bytes. A limit of zero or less always counts as oversized, and a missing file never
     * does.
     */
    boolean isFileOversized(int destFileSize, String path) {
        if (destFileSize <= 0) {
            return true;
        }

        File file = new File(path);
        return file.exists() && file.length() > destFileSize << 10;
    }

    /**
     * Reads k bytes as a number. Big-endian reads forward from offset, and little-endian starts at
     * the last byte and reads backward. Example: bytes 08 00 give 2048 big-endian and 8
     * little-endian. A four-byte value with the top bit set comes back negative.
     */
    private int readUnsigned(final byte[] data, int offset, int k, boolean isLittleEndian) {
        if (isLittleEndian) {
            offset += k - 1;
        }
        int next = isLittleEndian ? -1 : 1;
        int value = 0;
        while (k-- > 0) {
            value = (value << 8) | (data[offset] & 0xff);
            offset += next;
        }
        return value;
    }

    /**
     * Reads to end of stream in 4 KB chunks. A null stream or any read error gives an empty array,
     * which the parsers treat as not JPEG and orientation 0.
     */
    private byte[] readStream(final InputStream is) {
        if (is == null) {
            return new byte[0];
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];
        try {
            for (int len; (len = is.read(buff, 0, buff.length)) != -1; ) {
                os.write(buff, 0, len);
            }
        } catch (Exception e) {
            return new byte[0];
        } finally {
            try {
                os.close();
            } catch (IOException e) {
            }
        }
        return os.toByteArray();
    }

}
