/*
 * Receives cloud configuration callbacks and acts on them only while
 * DeviceInfo.isCloudUpdateAllowed reports true. A file update evicts that file's cached provider
 * through CloudPropertyManager, so the next property read loads it again. A module update is only
 * logged, with extra detail for three named modules. The Context given to the constructor is the
 * one used for the eviction.
 */
package clean;

import android.content.Context;

import java.util.Map;

public class NeptuneReporter implements org.adoto.xrg.c, org.cloud.library.d.a, org.cloud.library.d.b {

    private Context context;

    public NeptuneReporter(Context context) {
        this.context = context;
    }

    @Override
    public void a(boolean needUpdate) {
        DeviceInfo.isCloudUpdateAllowed();
    }

    @Override
    public void a(String moduleName, Map<String, String> map) {
        Logger.verbose("NeptuneReporter", "onAttributeUpdate->");
        boolean shouldUpdate = DeviceInfo.isCloudUpdateAllowed();
        if (!shouldUpdate)
            return;

        onModuleUpdated(moduleName, map);
    }

    @Override
    public void a(String fileName) {
        Logger.verbose("NeptuneReporter", "onFileUpdate->" + fileName);
        boolean shouldUpdate = DeviceInfo.isCloudUpdateAllowed();
        if (!shouldUpdate)
            return;

        // Only the cache entry is dropped; the file is not reloaded here.
        CloudPropertyManager.remove(context, fileName);
    }


    private void onModuleUpdated(String moduleName, Map<String, String> map) {

        // Module names are compared ignoring case.
        if ("Trade_NotifyAds".equalsIgnoreCase(moduleName) || "g_trade_locker_v5_ad".equalsIgnoreCase(moduleName)||"g_trade_locker_v5".equalsIgnoreCase(moduleName)) {
            logModuleStatus(moduleName, map);
        }

        Logger.debug("NeptuneReporter", "onV5RemoteConfigUpdate NextStep");
    }

    private void logModuleStatus(String moduleName, Map<String, String> map) {

        Logger.debug("NeptuneReporter", "onUpdateModelStatus() called with: moduleName = [" + moduleName + "], map = [" + map + "]");
    }
}
