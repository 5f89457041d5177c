/*
 * A process-wide holder for one CleanerVideoPlayer: the lazily created singleton keeps whichever
 * player was set last, and release frees that player and clears the reference.
 */
package clean;

import com.pribetix.albumexpert.ui.widget.CleanerVideoPlayer;

public class VideoPlayerHolder {
    private CleanerVideoPlayer player;
    private static VideoPlayerHolder instance;

    private VideoPlayerHolder() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized VideoPlayerHolder getInstance() {
        if (instance == null) {
            instance = new VideoPlayerHolder();
        }
        return instance;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setPlayer(CleanerVideoPlayer player) {
        this.player = player;
    }
}
