/*
 * Shows the service agreement HTML in a WebView, optionally with an agree button. The two static
 * launchers differ only in whether the caller gets a result; both pass the flag that shows or
 * hides the button. Each `onStart` calls `ServiceAgreementRequest.request`, which passes the page
 * HTML back through `handleResponse`. Agree returns `RESULT_OK` and Up returns `RESULT_CANCELED`.
 */
package net.dramenix.xiaoxiao.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.util.WebViewUtils;

/**
 * 服务协议页面
 */
public class ServiceAgreementActivity extends AppCompatActivity {

    private static final String INTENT_EXTRA_SHOW_AGREE_BUTTON = "SHOW_AGREE_BUTTON";

    /**
     * 带返回结果
     */
    public static void startActivityForResult(Activity activity, int requestCode, boolean showAgreeButton) {
        Intent intent = new Intent(activity, ServiceAgreementActivity.class);
        intent.putExtra(INTENT_EXTRA_SHOW_AGREE_BUTTON, showAgreeButton);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 没有返回结果
     */
    public static void startActivity(Context context, boolean showAgreeButton) {
        Intent intent = new Intent(context, ServiceAgreementActivity.class);
        intent.putExtra(INTENT_EXTRA_SHOW_AGREE_BUTTON, showAgreeButton);
        context.startActivity(intent);
    }

    WebView webView;
    Button agree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);
        webView = findViewById(R.id.web_view);
        agree = findViewById(R.id.btn_agree);
        // The default of false hides the button when the extra is absent.
        if (getIntent().getBooleanExtra(INTENT_EXTRA_SHOW_AGREE_BUTTON, false)) {
            agree.setVisibility(View.VISIBLE);
        } else {
            agree.setVisibility(View.GONE);
        }
        // The listener is set even when the button is hidden. A `GONE` view receives no taps, so
        // it only fires when shown.
        agree.setOnClickListener(view -> onAgreeClick());
    }

    private void onAgreeClick() {
        // Callers using `startActivityForResult` treat `RESULT_OK` as acceptance of the agreement.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()  == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requesting in `onStart` fetches and reloads the page every time the screen comes back to
        // the foreground, not just once.
        ServiceAgreementRequest.request(this, this);
    }

    public void handleResponse(String html) {
        WebViewUtils.loadData(webView, html);
    }
}
