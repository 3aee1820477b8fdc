package net.dramenix.xiaoxiao.constant;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's access token, kept in SharedPreferences so that it lasts across restarts.
 */
public class Local {
    private static final String SP_NAME = "Local";
    private static final String SP_KEY_TOKEN = "accessToken";

    private static String accessToken = "";

    /**
     * Loads the stored token; the application calls it before any screen runs.
     */
    public static synchronized void init(Context context) {
        accessToken = prefs(context).getString(SP_KEY_TOKEN, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized boolean hasValidAccessToken() {
        return !accessToken.isEmpty();
    }

    /**
     * Never null, since OkHttp refuses a null header value.
     */
    public static synchronized String getAccessToken() {
        return accessToken;
    }

    public static synchronized void setAccessToken(String token, Context context) {
        accessToken = token == null ? "" : token;
        prefs(context).edit().putString(SP_KEY_TOKEN, accessToken).apply();
    }

    public static synchronized void clearToken(Context context) {
        setAccessToken("", context);
    }
}
