package com.pribetix.albumexpert.utils.rubbish;

/**
 * Lets one thread block on this object until another calls wakeUp. After a wakeUp, waitFor returns
 * at once until enableWait re-arms it.
 */
public class GuardedWaiter {
    private boolean waitEnabled = true;
    public boolean enabled = true;

    /**
     * Object.wait requires the caller to hold this object's monitor. A timeout of 0 waits with no
     * limit.
     */
    public void waitFor(int timeout) {
        if (waitEnabled) {
            try {
                if (timeout == 0) {
                    super.wait();
                } else {
                    super.wait(timeout);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    public void wakeUp() {
        super.notify();
        waitEnabled = false;
    }

    public void enableWait() {
        waitEnabled = true;
    }
}
