package clean;

import java.nio.charset.Charset;

/**
 * Turns the byte arrays the code keeps its meta-data keys in into text. The bytes are taken as
 * UTF-8 text as they are; an empty array gives an empty string.
 */
public class StringCodec {

    public static String decode(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return new String(bytes, Charset.forName("UTF-8"));
    }
}
