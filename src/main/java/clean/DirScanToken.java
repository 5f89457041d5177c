/*
 * A restartable timeout flag for directory scans. start posts a delayed message, tagged with a new
 * generation number, to a Handler on ThreadHelper's looper. When that message arrives, the handler
 * sets timedOut only if the tag still matches the current generation, so messages left over from
 * earlier runs do nothing. pause removes the pending message and records the time left, and resume
 * reposts the message for just that remainder. Every state change happens under lock, while
 * isTimedOut reads the flag without it.
 */
package clean;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public class DirScanToken {
    public boolean timedOut = false;
    /**
     * Incremented by each start; a delivered message whose tag differs from this value is stale
     * and ignored.
     */
    private long generation = 0;

    private Object lock = new Object();

    private long timeoutMillis = 3500;
    private long startTime = -1L;
    private Handler handler = null;

    private String name = null;

    private long duration = -1L;
    /**
     * Generation whose timer is paused, or -1 when none is; the handler never marks this
     * generation as timed out.
     */
    private long pausedGeneration = -1L;
    private long remainingTime = -1L;

    public DirScanToken(String name) {
        this.name = name;
        this.handler = new Handler(ThreadHelper.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 101:
                        synchronized (lock) {
                            // Only the current, not paused generation may time out
                            if (((Long) msg.obj).longValue() == generation) {
                                if (((Long) msg.obj).longValue() != pausedGeneration) {
                                    timedOut = true;
                                } else {
                                    Logger.d("DirScanToken", "[paused token] ,don't mark as timeout " + name);
                                }
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
        };
    }

    /**
     * Same as the one-argument form, but replaces the default 3500 ms used by start().
     */
    public DirScanToken(String name, long timerMillis) {
        this(name);
        timeoutMillis = timerMillis;
    }

    public void start() {
        synchronized (this.lock) {
            this.handler.removeMessages(101);
            this.pausedGeneration = -1L;
            this.remainingTime = -1L;
            this.startTime = SystemClock.elapsedRealtime();
            this.generation++;
            this.timedOut = false;
            this.duration = this.timeoutMillis;
            Message msg = this.handler.obtainMessage(101, this.generation);
            this.handler.sendMessageDelayed(msg, this.timeoutMillis);
        }
    }

    /**
     * Like start() but times only this run with the given duration; timeoutMillis is left
     * unchanged for later start() calls.
     */
    public void start(long duration) {
        synchronized (this.lock) {
            this.handler.removeMessages(101);
            this.pausedGeneration = -1L;
            this.remainingTime = -1L;
            this.startTime = SystemClock.elapsedRealtime();
            this.generation++;
            this.timedOut = false;
            this.duration = duration;
            Message msg = this.handler.obtainMessage(101, this.generation);
            this.handler.sendMessageDelayed(msg, duration);
        }
    }

    /**
     * Remaining time is duration minus the time elapsed since startTime: a 3500 ms run paused
     * after 1000 ms keeps 2500 ms, and its message is removed. If nothing remains, or the token
     * already timed out or has no positive duration, no pause is recorded and any pending message
     * stays queued.
     */
    public void pause() {
        synchronized (lock) {
            if (!this.timedOut && this.duration > 0) {
                this.remainingTime = this.duration - (SystemClock.elapsedRealtime() - this.startTime);
                if (this.remainingTime <= 0) {
                    this.pausedGeneration = -1L;
                    Logger.d("DirScanToken", "paused with timeout2 " + this.name);
                } else {
                    Logger.d("DirScanToken", "paused with left time = " + this.remainingTime + " , " + this.name);
                    this.pausedGeneration = this.generation;
                    this.handler.removeMessages(101);
                }
            } else {
                Logger.d("DirScanToken", "paused with timeout , " + this.name);
                this.pausedGeneration = -1L;
                this.remainingTime = -1L;
            }
        }
    }

    public void resume() {
        synchronized (lock) {
            // Resumes only when pause recorded a positive remainder for the generation that is
            // still current; a start() between pause and resume resets pausedGeneration, so this
            // does nothing.
            if (this.pausedGeneration >= 0 && this.remainingTime >= 0 && this.generation == this.pausedGeneration) {
                this.pausedGeneration = -1L;
                this.startTime = SystemClock.elapsedRealtime();
                this.duration = this.remainingTime;
                Message msg = this.handler.obtainMessage(101, this.generation);
                Logger.d("DirScanToken", "restart with leftTime = " + this.remainingTime + " , " + this.name);
                this.handler.sendMessageDelayed(msg, this.remainingTime);
                this.remainingTime = -1L;
            }
        }
    }

    public boolean isTimedOut() {
        return this.timedOut;
    }

    public static void pauseToken(DirScanToken token) {
        if (token != null) {
            token.pause();
        }
    }

    public static void resumeToken(DirScanToken token) {
        if (token != null) {
            token.resume();
        }
    }
}
