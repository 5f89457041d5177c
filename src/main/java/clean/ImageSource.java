package clean;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image the compressor can read as often as it needs; each call opens a new stream.
 */
interface ImageSource {
    InputStream open() throws IOException;
}
