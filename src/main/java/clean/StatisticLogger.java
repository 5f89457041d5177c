/*
 * Builds analytics Bundles whose key suffixes "_s" and "_l" match string and long values, and
 * sends them through the shared "security" logger under fixed numeric event ids. The click and
 * show methods put name, container and source (plus category) through putIfNotEmpty. The result
 * methods encode booleans as "1" or "0" strings.
 */
package clean;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public class StatisticLogger {

    /**
     * 点击图标或按钮进行的日志记录
     * @param name      被点击的对象
     * @param container 所处于的容器(类或区域)
     * @param source    从哪里跳转过来
     */
    public static void logClick(String name, String container, String source) {
        Bundle bundle = new Bundle();
        putIfNotEmpty(bundle, "name_s", name);
        putIfNotEmpty(bundle, "container_s", container);
        putIfNotEmpty(bundle, "from_source_s", source);
        SecurityStats.getLogger().logEvent(67262581, bundle);
        Logger.debug("StatisticLoggerX", "[click]" + source + "->" + name + " in " + container);
    }

    /**
     * 打开页面 或 弹出对话框 等情况记录日志
     * @param name      打开的对象
     * @param container 所在容器
     * @param source    从哪里跳转打开
     */
    public static void logShow(String name, String container, String source) {
        Bundle bundle = new Bundle();
        putIfNotEmpty(bundle, "name_s", name);
        putIfNotEmpty(bundle, "container_s", container);
        putIfNotEmpty(bundle, "from_source_s", source);
        SecurityStats.getLogger().logEvent(67240565, bundle);
        Logger.debug("StatisticLoggerX", "[show]" + source + "->" + name + " in " + container);
    }

    /**
     * Uses the same event id as logShow, so category_id_s is the only field that sets the two
     * apart.
     */
    public static void logShowWithCategory(String name, String container, String source, String category) {
        Bundle bundle = new Bundle();
        putIfNotEmpty(bundle, "name_s", name);
        putIfNotEmpty(bundle, "container_s", container);
        putIfNotEmpty(bundle, "from_source_s", source);
        putIfNotEmpty(bundle, "category_id_s", category);
        SecurityStats.getLogger().logEvent(67240565, bundle);
        Logger.debug("StatisticLoggerX", "[show]" + source + "->" + name + " in " + container);
    }

    /**
     * bundle添加字符串键值对，key为null或empty则不处理
     * @param bundle bundle
     * @param key    key
     * @param value  value
     */
    private static void putIfNotEmpty(Bundle bundle, String key, String value) {
        // Only the key is checked; a null or empty value is still stored, so logClick(null, ...)
        // records name_s as null.
        if (TextUtils.isEmpty(key)) {
        } else {
            bundle.putString(key, value);
        }
    }

    /**
     * Booleans become "1" or "0" strings; the weixin flag goes under voice_s and the qq flag under
     * audio_s.
     */
    public static void logTaskResult(Context context, String target, String status, long takeTime, boolean valid, boolean photo, boolean weixin, boolean qq, boolean video, boolean doc) {
        Bundle bundle = new Bundle();
        bundle.putString("target_s", target);
        bundle.putString("status_s", status);
        bundle.putLong("take_l", takeTime);
        bundle.putString("cache_s", valid ? "1" : "0");
        bundle.putString("photo_s", photo ? "1" : "0");
        bundle.putString("voice_s", weixin ? "1" : "0");
        bundle.putString("audio_s", qq ? "1" : "0");
        bundle.putString("video_s", video ? "1" : "0");
        bundle.putString("doc_s", doc ? "1" : "0");
        // SecurityStats.logEvent ignores the context, so this reaches the same logger as the
        // methods that call getLogger directly.
        SecurityStats.logEvent(context, 67242869, bundle);
    }

    public static void logCacheCleanResult(Context context, String status, long takeTime, boolean valid, String cacheType, long cacheSize) {
        Bundle bundle = new Bundle();
        bundle.putString("status_s", status);
        bundle.putLong("take_l", takeTime);
        bundle.putString("valid_s", valid ? "1" : "0");
        bundle.putString("cache_type_s", cacheType);
        bundle.putLong("cache_size_l", cacheSize);
        SecurityStats.logEvent(context, 67242101, bundle);
    }

    public static void logRetainUser(long retainMillis) {
        Bundle bundle = new Bundle();
        // 保留5分钟的用户
        String retainName = retainMillis == 5 * 60 * 1000 ? "New_User_Retain_5M" : "New_User_Retain_2M";
        putIfNotEmpty(bundle, "name_s", retainName);
        SecurityStats.getLogger().logEvent(67244405, bundle);
    }

}
