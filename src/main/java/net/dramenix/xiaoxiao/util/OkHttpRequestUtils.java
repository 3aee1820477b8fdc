/*
 * Builds JSON POST requests to Server.getApiUrl paths on the shared client from MyOkHttpClient and
 * enqueues them. Each method returns at once, and the callback runs later.
 */
package net.dramenix.xiaoxiao.util;

import net.dramenix.xiaoxiao.constant.Local;
import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.support.MyOkHttpClient;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequestUtils {
    /**
     * Posts JSON with the stored access token. ApiCallback unwraps the reply on OkHttp's background
     * thread.
     */
    public static void request(String apiPath, String bodyJson, ApiCallback callback) {
        OkHttpClient client = MyOkHttpClient.get();
        String url = Server.getApiUrl(apiPath);
        RequestBody body = RequestBody.create(MyOkHttpClient.JSON, bodyJson);
        // The token is read from Local on each call, so a token saved later applies to later
        // requests.
        Request request = new Request.Builder()
                .header("Access-Token", Local.getAccessToken())
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Works like request, but sends no Access-Token header and takes any OkHttp Callback, so
     * ApiCallback does not unwrap the reply unless it is passed in.
     */
    public static void requestNoToken(String apiPath, String bodyJson, Callback callback) {
        OkHttpClient client = MyOkHttpClient.get();
        String url = Server.getApiUrl(apiPath);
        RequestBody body = RequestBody.create(MyOkHttpClient.JSON, bodyJson);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(callback);
    }
}
