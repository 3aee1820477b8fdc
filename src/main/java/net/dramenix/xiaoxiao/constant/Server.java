package net.dramenix.xiaoxiao.constant;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URI;

/**
 * Where the back end is. The address is a setting: the system property {@code xiaoxiao.server}
 * (default: the stand-in server on this machine), replaced by the one saved from the debug screen.
 */
public class Server {
    private static final String SP_NAME = "Server";
    private static final String SP_KEY_URL = "url";
    public static final String DEFAULT_URL = System.getProperty("xiaoxiao.server", "http://127.0.0.1:8080");

    private static String url = DEFAULT_URL;

    /**
     * Loads the address saved from the debug screen, if any.
     */
    public static void init(Context context) {
        url = prefs(context).getString(SP_KEY_URL, DEFAULT_URL);
    }

    /**
     * Changes the address in use and keeps it across restarts.
     */
    public static void setUrl(String newUrl, Context context) {
        url = newUrl.replaceAll("/+$", "");
        prefs(context).edit().putString(SP_KEY_URL, url).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The base URL, with no trailing slash.
     */
    public static String getUrl() {
        return url;
    }

    public static String getApiUrl(String path) {
        return getUrl() + path;
    }

    /**
     * Makes a server path such as /si/hb.png into a URL; full URLs pass unchanged.
     */
    public static String image(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return getUrl() + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * The websocket listens on the port after the HTTP one.
     */
    public static URI webSocketUri() {
        URI http = URI.create(getUrl());
        int port = http.getPort() < 0 ? 80 : http.getPort();
        return URI.create("ws://" + http.getHost() + ":" + (port + 1) + "/websocket");
    }

    /**
     * This build talks to a test server.
     */
    public static boolean isDebug() {
        return true;
    }

    public static String getVersionType() {
        return isDebug() ? "测试版" : "正式版";
    }
}
