package net.dramenix.xiaoxiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.v3.ScreenSlidePagerActivity;
import net.dramenix.xiaoxiao.v3.home.MainV3Activity;

/**
 * The debug screen, opened by five quick taps on the login logo: shows the server address in use
 * and changes it, and opens the v3 home page and the slide pager, which nothing else starts. The
 * new address is kept across restarts; requests that read it when their class loads pick it up on
 * the next start.
 */
public class DebugActivity extends AppCompatActivity {
    private TextView textViewServer;
    private EditText editTextServerUrl;

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, DebugActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        textViewServer = findViewById(R.id.textViewServer);
        editTextServerUrl = findViewById(R.id.editTextServerUrl);
        editTextServerUrl.setText(Server.getUrl());
        findViewById(R.id.buttonSaveServer).setOnClickListener(v -> saveServer());
        findViewById(R.id.buttonHomeV3).setOnClickListener(v -> MainV3Activity.startActivity(this));
        findViewById(R.id.buttonSlidePager).setOnClickListener(
                v -> startActivity(new Intent(this, ScreenSlidePagerActivity.class)));
        showServer();
    }

    private void showServer() {
        textViewServer.setText(Server.getVersionType() + " " + Server.getUrl());
    }

    private void saveServer() {
        Server.setUrl(editTextServerUrl.getText().toString().trim(), this);
        showServer();
    }
}
