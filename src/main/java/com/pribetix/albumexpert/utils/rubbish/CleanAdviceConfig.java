/*
 * Maps package names to advice categories and categories to localized advice strings, so the cache
 * scanner can attach a short cleaning hint to each package item. loadAdviceConfig must run before
 * getAdviceByPackage can return anything. It builds the category texts once from string resources,
 * and on every call rebuilds the package map from configuration text, falling back to a built-in
 * JSON list. Both methods lock on packageToCategory, so a lookup never runs while the map is being
 * cleared and refilled.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.Context;
import android.text.TextUtils;

import com.pribetix.albumexpert.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 存储各app的文件类清理建议
 */
public class CleanAdviceConfig {

    /**
     * Maps each package name to a category key such as "c1", and also serves as the lock for all
     * access to both maps.
     */
    private static HashMap<String, String> packageToCategory = new HashMap<String, String>();
    /**
     * Maps each category key to its advice text. It stays null until the first load, and until
     * then every lookup returns null.
     */
    private static HashMap<String, String> categoryAdvice = null;

    /**
     * Returns null for a package with no category, and also for a category that has no advice
     * entry; for example, a package listed only under "p1" in the built-in list gets null, since
     * no advice is stored for p1.
     */
    public static String getAdviceByPackage(String packageName) {
        synchronized (packageToCategory) {
            String category = packageToCategory.get(packageName);
            if (!TextUtils.isEmpty(category) && categoryAdvice != null) {
                return categoryAdvice.get(category);
            }
        }
        return null;
    }

    /**
     * 获取文件类清理建议配置
     */
    public static void loadAdviceConfig(Context context) {

        synchronized (packageToCategory) {
            // The advice texts are built from the resources of the first context passed in and are
            // not rebuilt by later calls.
            if (categoryAdvice == null) {
                categoryAdvice = new HashMap<String, String>();
                categoryAdvice.put("a1", context.getResources().getString(R.string.rubbish_clean_advice_no_audio));
                categoryAdvice.put("b1", context.getResources().getString(R.string.rubbish_clean_advice_no_book));
                categoryAdvice.put("c1", context.getResources().getString(R.string.rubbish_clean_advice_no_chatlog));
                categoryAdvice.put("d1", context.getResources().getString(R.string.rubbish_clean_advice_no_document));
                categoryAdvice.put("v1", context.getResources().getString(R.string.rubbish_clean_advice_no_video));
            }
            // Unlike the advice texts, the package mapping is discarded and rebuilt on every load.
            packageToCategory.clear();
            // If the configuration returns null or an empty string, the built-in list below is
            // used instead.
            String content = RubbishEnvHolder.getConfig().encryptText("fm_ac.dat");
            if (TextUtils.isEmpty(content)) {
                // The built-in mapping is a JSON object whose keys are categories and whose values
                // are arrays of package names.
                content = "{\"p1\":[" +
                        "\"com.instagram.android\"," +
                        "\"com.picsart.studio\"," +
                        "\"com.sonyericsson.album\"," +
                        "\"cn.jingling.motu.photowonder\"," +
                        "\"com.mt.mtxx.mtxx\"," +
                        "\"com.cyworld.camera\"," +
                        "\"vStudio.Android.Camera360\"," +
                        "\"com.aviary.android.feather\"," +
                        "\"jp.naver.linecamera.android\"," +
                        "\"com.wantu.activity\"," +
                        "\"com.roidapp.photogrid\"," +
                        "\"com.iudesk.android.photo.editor\"," +
                        "\"com.yahoo.mobile.client.android.flickr\"," +
                        "\"com.kth.PuddingCamera\"," +
                        "\"com.niksoftware.snapseed\"," +
                        "\"com.instamag.activity\"," +
                        "\"ymst.android.fxcamera\"," +
                        "\"com.mobli\"," +
                        "\"cn.ibuka.hw.ui\"," +
                        "\"cn.ibuka.manga.ui\"," +
                        "\"com.meitu.meiyancamera\"," +
                        "\"com.miui.gallery\"," +
                        "\"com.mt.mttt\"]," +
                        "\"a1\":[" +
                        "\"com.sds.android.ttpod\"," +
                        "\"com.soundcloud.android\"," +
                        "\"com.iloen.melon\"," +
                        "\"com.clearchannel.iheartradio.controller\"," +
                        "\"mp3.zing.vn\"," +
                        "\"cn.kuwo.player\"," +
                        "\"com.pandora.android\"," +
                        "\"com.kugou.android\"," +
                        "\"com.slacker.radio\"," +
                        "\"ht.nct\"," +
                        "\"com.duomi.android\"," +
                        "\"com.changba\"," +
                        "\"com.shoujiduoduo.ringtone\"," +
                        "\"com.miui.player\"," +
                        "\"com.android.mediacenter\"," +
                        "\"com.ting.mp3.android\"," +
                        "\"com.tencent.qqmusic\"," +
                        "\"com.ximalaya.ting.android\"," +
                        "\"fm.xiami.main\"," +
                        "\"com.youba.ringtones\"]," +
                        "\"v1\":[" +
                        "\"com.funshion.video.mobile\"," +
                        "\"tv.pps.mobile\"," +
                        "\"com.qvod.player\"," +
                        "\"org.videolan.vlc.betav7neon\"," +
                        "\"com.google.android.youtube\"," +
                        "\"com.clov4r.android.nil\"," +
                        "\"com.qianxun.yingshi2\"," +
                        "\"me.abitno.vplayer.t\"," +
                        "\"com.cgv.android.movieapp\"," +
                        "\"tv.pps.tpad\"," +
                        "\"com.megogo.application\"," +
                        "\"com.tencent.qqlive\"," +
                        "\"com.baidu.video\"," +
                        "\"com.storm.smart\"," +
                        "\"com.youku.phone\"," +
                        "\"com.sohu.sohuvideo\"," +
                        "\"com.pplive.androidphone\"," +
                        "\"com.qiyi.video\"," +
                        "\"com.funshion.video.mobile\"]," +
                        "\"d1\":[" +
                        "\"cn.wps.moffice_eng\"," +
                        "\"cn.wps.moffice_i18n\"," +
                        "\"cn.wps.moffice\"]," +
                        "\"c1\":[" +
                        "\"com.whatsapp\"," +
                        "\"com.twitter.android\"," +
                        "\"com.tencent.mm\"," +
                        "\"jp.naver.line.android\"," +
                        "\"com.facebook.katana\"," +
                        "\"com.viber.voip\"," +
                        "\"flipboard.app\"," +
                        "\"com.sgiggle.production\"," +
                        "\"com.kakao.talk\"," +
                        "\"com.tencent.mobileqq\"," +
                        "\"com.kakao.story\"," +
                        "\"com.joelapenna.foursquared\"," +
                        "\"ru.ok.android\"," +
                        "\"com.google.android.apps.plus\"," +
                        "\"com.snapchat.android\"," +
                        "\"com.sina.weibo\"," +
                        "\"com.immomo.momo\"," +
                        "\"com.xiaomi.channel\"," +
                        "\"im.yixin\"," +
                        "\"com.duowan.mobile\"," +
                        "\"com.snda.youni\"," +
                        "\"cn.com.fetion\"," +
                        "\"com.tencent.WBlog\"," +
                        "\"com.tencent.minihd.qq\"]," +
                        "\"b1\":[" +
                        "\"com.nhn.android.search\"," +
                        "\"org.geometerplus.zlibrary.ui.android\"," +
                        "\"com.chaozh.iReaderFree\"," +
                        "\"com.duokan.reader\"," +
                        "\"com.mybook66\"," +
                        "\"com.anyview\"," +
                        "\"com.netease.pris\"," +
                        "\"com.ireadercity\"," +
                        "\"com.kingreader.framework.google\"," +
                        "\"com.baidu.yuedu\"," +
                        "\"com.shuqi.controller\"," +
                        "\"com.chaozh.iReaderFree15\"," +
                        "\"com.nd.android.pandareader\"," +
                        "\"cn.htjyb.reader\"," +
                        "\"com.iBookStar.activity\"]" +
                        "}";
            }
            if (!TextUtils.isEmpty(content)) {

                try {
                    // Each category's package names are trimmed and mapped to that category. A
                    // package listed under two categories keeps whichever category the key
                    // iteration reaches last.
                    JSONObject jo = new JSONObject(content);
                    Iterator<String> keys = jo.keys();
                    while (keys.hasNext()) {
                        String category = keys.next();
                        // getJSONArray throws when a value is not an array. The catch then ends
                        // parsing but keeps the entries already added, so malformed configuration
                        // text yields a partial map rather than the built-in one.
                        JSONArray pkgs = jo.getJSONArray(category);
                        if (pkgs != null) {
                            for (int i = 0; i < pkgs.length(); i++) {
                                String pkg = pkgs.getString(i);
                                pkg = pkg.trim();
                                packageToCategory.put(pkg, category);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
