/*
 * Feedback form. The submit button checks the typed text and, if acceptable, hands it to
 * SettingsSuggestionSubmitRequest with this activity. That request calls handleSubmitSuccess once
 * the server accepts the text, which shows a toast and closes the screen.
 */
package net.dramenix.xiaoxiao.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.util.ActivityUtils;

import org.apache.commons.lang3.StringUtils;

public class SettingsSuggestionActivity extends AppCompatActivity {

    TextView suggestion;

    Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_settings_suggestion);

        if (getSupportActionBar() != null) {
            ActivityUtils.customActionBarTitle(this, getSupportActionBar(), "意见反馈");
        }

        this.suggestion = findViewById(R.id.text_suggestion);

        this.submit = findViewById(R.id.btn_suggestion_submit);
        this.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = suggestion.getText().toString();
                Context context = SettingsSuggestionActivity.this;

                // With a single argument isAllBlank is true for null, empty or whitespace-only
                // text, so such input is rejected.
                if (StringUtils.isAllBlank(text)) {
                    Toast.makeText(context,"输入为空～", Toast.LENGTH_LONG).show();
                } else if (text.length() > 200) {
                    Toast.makeText(context,"您输入的字太多啦！～", Toast.LENGTH_LONG).show();
                } else {
                    // The screen stays open until handleSubmitSuccess is called.
                    SettingsSuggestionSubmitRequest.request(context, SettingsSuggestionActivity.this, text);
                }
            }
        });
    }

    public void handleSubmitSuccess() {
        Context context = SettingsSuggestionActivity.this;
        Toast.makeText(context,"提交成功～", Toast.LENGTH_LONG).show();
        this.finish();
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
