// Stand-in for the maker's request-signing SDK (not served by any registry): builds the signed
// base parameters of a wallpaper request; the sign is an MD5 over the other values.
package clean;

import android.content.Context;

import java.security.MessageDigest;

public class RequestSigner {

    private static final RequestSigner INSTANCE = new RequestSigner();

    public static RequestSigner getInstance() {
        return INSTANCE;
    }

    public String sign(Context context, String appId, String channel, String version) {
        String base = "app_id=" + appId + "&channel=" + channel + "&version=" + version;
        return base + "&sign=" + md5(base + "&pkg=" + context.getPackageName());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
