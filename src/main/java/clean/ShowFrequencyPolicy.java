/*
 * Decides whether to display from the time since install in milliseconds, a network state and a
 * load count, with wait thresholds of 5, 15 or 120 minutes. When ConfigChecker passes, the first
 * load always shows, and later loads with network state 0 need longer waits. When it fails, only
 * the network state chooses between 120 and 5 minutes. A negative interval counts as shown in
 * every branch.
 */
package clean;

public class ShowFrequencyPolicy implements InstalledQueryHelper {
    // Records which rule decided the last result
    private static int stateCode;

    @Override
    public boolean shouldDisplay(long installInterval, int networkState, int loadCount) {
       boolean  result = false;
        if(ConfigChecker.check(DeviceInfo.getContext())) {
            // Example: loadCount 2, network state 0, interval 600000 ms (10 minutes) is not above
            // 900000, so the result is false with stateCode 3.
            if(loadCount == 0) {
                result = true;
                stateCode = 1;
            }else if(loadCount == 1 ) {
                // 300 * 1000 ms is 5 minutes, and the test is strict, so exactly 300000 does not
                // show.
                if(installInterval < 0 || installInterval > 300 * 1000) {
                    result = true;
                }
                stateCode = 2;
            }else if(loadCount == 2) {
                if(networkState == 0) {
                    if(installInterval < 0 || installInterval > 900 * 1000) {
                        result = true;
                    }
                    stateCode = 3;
                }else {
                    if(installInterval < 0 || installInterval > 300 * 1000) {
                        result = true;
                    }
                    stateCode = 4;
                }
            }else {
                if(networkState == 0) {
                    // From load 3 onward, network state 0 needs more than 2 hours (7200000 ms);
                    // any other state needs 5 minutes.
                    if(installInterval < 0 || installInterval > 7200 * 1000) {
                        result = true;
                    }
                    stateCode = 5;
                }else {
                    if(installInterval < 0 || installInterval > 300 * 1000) {
                        result = true;
                    }
                    stateCode = 6;
                }
            }
        }else {
            if(networkState == 0) {
                if(installInterval < 0 || installInterval > 7200 * 1000) {
                    result = true;
                }
                stateCode = 7;
            }else {
                if(installInterval < 0 || installInterval > 300 * 1000) {
                    result = true;
                }
                stateCode = 8;
            }
        }

        return result;
    }
}
