/*
 * Lazily builds one default-configured Gson instance on first use and returns that same instance
 * on every later call.
 */
package net.dramenix.xiaoxiao.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class MyGson {
    private static Gson gson;

    public static void init() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
    }

    public static Gson gson() {
        if (gson == null) {
            init();
        }
        return gson;
    }
}
