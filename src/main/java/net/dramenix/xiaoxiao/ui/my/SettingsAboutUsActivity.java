/*
 * Shows the about-us page. onCreate binds the title, web view and placeholder text, and every
 * onStart asks AboutUsRequest to fetch the content, passing this activity so the reply arrives
 * through handleResult. Only the first page in the result is used: its title goes to the text view
 * and its content is loaded into the web view through WebViewUtils. A null or empty result hides
 * the web view, shows the placeholder and clears the title.
 */
package net.dramenix.xiaoxiao.ui.my;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.util.ActivityUtils;
import net.dramenix.xiaoxiao.util.WebViewUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class SettingsAboutUsActivity extends AppCompatActivity {
    TextView title;
    WebView webView;
    TextView noContentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_about_us);
        if (getSupportActionBar() != null) {
            ActivityUtils.customActionBarTitle(this, getSupportActionBar(), "关于我们");
        }

        this.webView = findViewById(R.id.about_us_web_view);
        this.title = findViewById(R.id.text_settings_about_us_title);
        this.noContentText = this.findViewById(R.id.no_content_text);
        noContentText.setText("暂时没有 关于我们 的 内容～");
    }

    public void handleResult(List<PageObject> result) {
        // Null and empty lists both take this branch; clearing the title keeps an earlier fetch's
        // title from lingering.
        if (CollectionUtils.isEmpty(result)) {
            this.noContentText.setVisibility(View.VISIBLE);
            this.webView.setVisibility(View.GONE);
            this.title.setText("");
        } else {
            // Any pages after the first are ignored.
            PageObject object = result.get(0);
            String content = object.content;
            String title = object.title;
            this.loadTitle(title);
            this.loadContent(content);
            this.webView.setVisibility(View.VISIBLE);
            this.noContentText.setVisibility(View.GONE);
        }
    }

    private void loadTitle(String title) {
        // A null title leaves whatever text the view already had.
        if (title != null) {
            this.title.setText(title);
        }
    }

    private void loadContent(String content) {
        // Blank content skips loading, but the web view is still made visible afterwards and keeps
        // whatever it held before.
        if (StringUtils.isNotBlank(content)
            && this.webView != null) {
            WebViewUtils.loadData(this.webView, content);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart, so the content is fetched again each time the screen becomes visible,
        // for example on returning from another activity.
        AboutUsRequest.request(this, this);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
