package net.dramenix.xiaoxiao.util;

import android.webkit.WebView;

public class WebViewUtils {
    public static void loadData(WebView webView, String content) {
        // Content is plain HTML text, and the charset in the MIME type declares it as UTF-8.
        webView.loadData(content, "text/html; charset=utf-8", "UTF-8");
    }
}
