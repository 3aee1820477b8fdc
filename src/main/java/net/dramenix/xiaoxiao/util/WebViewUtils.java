package net.dramenix.xiaoxiao.util;

import android.util.Base64;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

public class WebViewUtils {
    public static void loadData(WebView webView, String content) {
        // Content is plain HTML text, passed as base64 so that WebView reads no '%' or '#' in it as
        // URL syntax; the charset in the MIME type declares it as UTF-8.
        String data = Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING);
        webView.loadData(data, "text/html; charset=utf-8", "base64");
    }
}
