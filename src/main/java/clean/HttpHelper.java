package clean;

import android.net.Uri;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton. The holder class is initialised by the JVM only on the first getInstance
 * call.
 */
public class HttpHelper {

    private awn client;
    public adc jsonParser;

    private HttpHelper() {
        client = new awn.a()
                .a(30L, TimeUnit.SECONDS)
                .c(30L, TimeUnit.SECONDS)
                .b(30L, TimeUnit.SECONDS)
                .a(true)
                .a();

        jsonParser = new adc();
    }

    private static class SingletonHolder {
        private static final HttpHelper INSTANCE = new HttpHelper();
    }

    public static HttpHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Appends params in the map's iteration order. The first separator is '?' only when url has no
     * query yet; otherwise '&' is used. Example: "/p?a=1" with {b=2} gives "/p?a=1&b=2". Keys and
     * values are appended as-is, and a null value becomes the text "null".
     */
    public <T> void get(String url, Map<String,String> params, final Callback<T> callback){
        Uri uri = Uri.parse(url);
        Set<String> keys = uri.getQueryParameterNames();
        boolean hasParams = false;
        if (keys != null && keys.size() > 0) {
            hasParams = true;
        }
        StringBuffer stringBuffer = new StringBuffer(url);
        if(params != null) {
            int index = 0;
            for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
                String key = it.next();
                if (index == 0 && !hasParams) {
                    stringBuffer.append("?");
                } else {
                    stringBuffer.append("&");
                }
                stringBuffer.append(key).append("=").append(params.get(key));
                index++;
            }
        }
        Logger.debug("HttpRequestUtil", "网络请求最终地址：" + stringBuffer.toString());
        awq request = new awq.a()
                .a(stringBuffer.toString())
                .b();
        client.a(request).a(new avx() {
            @Override
            public void a(avw call, IOException e) {
                Logger.info("HttpRequestUtil", "网络请求异常：" + e.getMessage());
                callback.onFailure(e);
            }

            @Override
            public void a(avw call, aws response) {
                Logger.info("HttpRequestUtil", "onResponse：" + response.g());
                if (response.c()){
                    // The cast needs callback to directly implement Callback<X> with a concrete
                    // class X, as an anonymous class does. Otherwise it throws here and onFailure
                    // gets the exception. An exception thrown inside onSuccess also ends in
                    // onFailure.
                    try {
                        // The callback's type argument decides whether the body is parsed
                        ParameterizedType type = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
                        Class<T> t = (Class<T>) type.getActualTypeArguments()[0];
                        if (t == String.class) {
                            callback.onSuccess((T)response.g().e());
                        }else {
                            callback.onSuccess(jsonParser.a(response.g().e(), t));
                        }
                    } catch (Exception e) {
                        Logger.info("HttpRequestUtil", "网络处理请求异常：" + e.getMessage());
                        callback.onFailure(e);
                    }
                } else {
                    Logger.info("HttpRequestUtil", "网络请求结果失败：");
                    callback.onFailure(new HttpException(response.b()));
                }
            }
        });
    }

}
