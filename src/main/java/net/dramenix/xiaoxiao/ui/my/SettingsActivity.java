/*
 * Settings menu. Four rows open the help center, suggestion, about-us and contact-us screens, and
 * the log-out row posts a logout request through OkHttp. The reply arrives on a background thread
 * in logoutCallback, which parses it as JSON. Toasts and activity changes are therefore posted
 * through mHandler, which runs on the main looper. A "200" code clears the stored token and
 * replaces the whole task with the login screen.
 */
package net.dramenix.xiaoxiao.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Objects;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Local;
import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.func.login.LoginActivity;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.support.MyOkHttpClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SettingsActivity";

    /**
     * Created on the main looper in onCreate before any click listener is attached, so it exists
     * before any logout reply can arrive.
     */
    private Handler mHandler;

    View helpCenter;
    View suggestion;
    View aboutUs;
    View contactUs;
    View logOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // Installing the layout's toolbar as the action bar lets the up arrow appear; its clicks
        // reach onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 返回键
            getSupportActionBar().setDisplayShowTitleEnabled(false); //不显示标题
        }

        this.mHandler = new Handler(Looper.getMainLooper());

        helpCenter = findViewById(R.id.setting_help_center);
        helpCenter.setOnClickListener( v -> {
            startHelpCenterActivity();
        });
        suggestion = findViewById(R.id.setting_suggestion);
        suggestion.setOnClickListener( v -> {
            startSuggestionActivity();
        });
        aboutUs = findViewById(R.id.setting_about_us);
        aboutUs.setOnClickListener( v -> {
            startAboutUsActivity();
        });
        contactUs = findViewById(R.id.setting_contact_us);
        contactUs.setOnClickListener( v -> {
            startContactUsActivity();
        });

        logOut = findViewById(R.id.setting_log_out);
        // Log-out goes through the activity's onClick, which dispatches on the view id, while the
        // other rows use lambdas.
        logOut.setOnClickListener( this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_log_out) {
            this.requestLogOut();
        }
    }

    /**
     * Posts an empty JSON object with the current access token. The result arrives in
     * logoutCallback.
     */
    private void requestLogOut() {
        OkHttpClient client = MyOkHttpClient.get();
        String url = Server.getApiUrl("/user/logout");
        // LogoutRequest has no fields, so the body serializes to "{}".
        final String jsonBody = MyGson.gson().toJson(LogoutRequest.create());
        RequestBody body = RequestBody.create(MyOkHttpClient.JSON, jsonBody);
        // enqueue returns immediately; OkHttp calls logoutCallback later on one of its own
        // threads, not the main thread.
        client.newCall(new Request.Builder()
                .header("Access-Token", Local.getAccessToken())
                .url(url)
                .post(body).build())
                .enqueue(logoutCallback);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startHelpCenterActivity() {
        Intent intent = new Intent(this, SettingsHelpCenterActivity.class);
        startActivity(intent);
    }

    private void startSuggestionActivity() {
        Intent intent = new Intent(this, SettingsSuggestionActivity.class);
        startActivity(intent);
    }

    private void startAboutUsActivity() {
        Intent intent = new Intent(this, SettingsAboutUsActivity.class);
        startActivity(intent);
    }

    private void startContactUsActivity() {
        Intent intent = new Intent(this, ContactUsActivity.class);
        startActivity(intent);
    }

    private void showSync(String message) {
        // Posting to the main-thread handler lets the OkHttp callback thread show toasts.
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                show(message);
            }
        });
    }

    private void show(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    private void startLoginActivityAndFinishThis() {
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so
        // pressing back on the login screen cannot return to settings.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void clearToken() {
        Local.clearToken(this);
    }

    /**
     * Exists only to be serialized by Gson into the request body.
     */
    private static class LogoutRequest {
        public static LogoutRequest create() {
            return new LogoutRequest();
        }
    }

    private Callback logoutCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // Network failures surface as a toast of the exception's text.
            showSync(e.toString());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            ResponseBody responseBody = response.body();
            // A missing body, or a body that is not a JSON object with a code, is ignored with no
            // message.
            if (responseBody != null) {
                // Reads the whole body into memory; OkHttp allows the body to be consumed only
                // once.
                String content = responseBody.string();
                JsonElement jsonElement;
                try {
                    jsonElement = JsonParser.parseString(content);
                } catch (JsonSyntaxException e) {
                    return;
                }
                if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().has("code")) {
                    // getAsString also turns a numeric 200 into "200", so both a JSON number and a
                    // string match the check below.
                    String code = jsonElement.getAsJsonObject().get("code").getAsString();
                    if (Objects.equals("200", code)) {
                        // Success must run on the main thread because it starts an activity and
                        // finishes this one.
                        mHandler.post(() -> onResponseSuccess());
                    } else {
                        // Any other code shows the server's message ("服务器错误" without one) and
                        // keeps the user logged in.
                        JsonElement message = jsonElement.getAsJsonObject().get("message");
                        Log.d(TAG, "message: " + message);
                        showSync(message == null ? "服务器错误" : message.getAsString());
                    }
                }
            }
        }

        // The token is cleared first, so the login screen starts with no stored credentials.
        private void onResponseSuccess() {
            clearToken();
            startLoginActivityAndFinishThis();
        }
    };
}
