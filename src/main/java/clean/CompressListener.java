package clean;

import java.io.File;

/**
 * Progress of one ImageCompressor launch; called on the main thread.
 */
public interface CompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
