package net.dramenix.xiaoxiao.support;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the app.
 */
public class MyOkHttpClient {
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient();

    public static OkHttpClient get() {
        return client;
    }
}
