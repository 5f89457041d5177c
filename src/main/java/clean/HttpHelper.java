/*
 * Sends asynchronous GET requests through one shared OkHttp client, which has 30-second connect,
 * write and read timeouts and retries on connection failure. The body goes to a Callback either as
 * raw text or parsed with Gson. A holder class creates the single instance on the first
 * getInstance call. get builds the final URL and enqueues the call, and OkHttp then invokes the
 * Callback from its own background thread rather than the caller's.
 */
package clean;

import android.net.Uri;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHelper {

    private OkHttpClient client;
    public Gson jsonParser;

    private HttpHelper() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        jsonParser = new Gson();
    }

    private static class SingletonHolder {
        private static final HttpHelper INSTANCE = new HttpHelper();
    }

    public static HttpHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Appends each params entry as key=value, starting with "?" unless the URL already has a
     * query; after that, every entry starts with "&". Example: "list?page=1" with {size=20}
     * becomes "list?page=1&size=20", and "list" with the same map becomes "list?size=20".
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
        Request request = new Request.Builder()
                .url(stringBuffer.toString())
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info("HttpRequestUtil", "网络请求异常：" + e.getMessage());
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger.info("HttpRequestUtil", "onResponse：" + response.body());
                if (response.isSuccessful()){
                    try {
                        // The callback's type argument decides whether the body is parsed
                        ParameterizedType type = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
                        // The callback's class must list Callback as its first interface, with a
                        // concrete class as the type argument, such as an anonymous
                        // Callback<User>. Otherwise a cast here throws, and the catch reports it
                        // through onFailure.
                        Class<T> t = (Class<T>) type.getActualTypeArguments()[0];
                        if (t == String.class) {
                            callback.onSuccess((T)response.body().string());
                        }else {
                            callback.onSuccess(jsonParser.fromJson(response.body().string(), t));
                        }
                    } catch (Exception e) {
                        Logger.info("HttpRequestUtil", "网络处理请求异常：" + e.getMessage());
                        callback.onFailure(e);
                    }
                } else {
                    Logger.info("HttpRequestUtil", "网络请求结果失败：");
                    // Only the status code is passed on; the body is closed without being read.
                    response.close();
                    callback.onFailure(new HttpException(response.code()));
                }
            }
        });
    }

}
