// Stand-in for the maker's request-signing SDK (not served by any registry): builds the signed
// base parameters of a wallpaper request; the sign is an MD5 over the other values.
package clean;

import android.content.Context;

import java.nio.charset.StandardCharsets;

public class RequestSigner {

    private static final RequestSigner INSTANCE = new RequestSigner();

    public static RequestSigner getInstance() {
        return INSTANCE;
    }

    public String sign(Context context, String appId, String channel, String version) {
        String base = "app_id=" + appId + "&channel=" + channel + "&version=" + version;
        return base + "&sign=" + KeyProvider.digest((base + "&pkg=" + context.getPackageName())
                .getBytes(StandardCharsets.UTF_8));
    }
}
