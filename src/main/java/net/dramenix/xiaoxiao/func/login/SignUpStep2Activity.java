/*
 * Collects and checks a password for the phone handed over by step 1, then posts the phone and
 * password to the user save endpoint. The phone arrives as an intent extra, which onCreate reads
 * once. onClick runs the checks and calls request only when all of them pass. The response arrives
 * on an OkHttp thread through saveCallback, which posts to mHandler to toast success and close the
 * screen.
 */
package net.dramenix.xiaoxiao.func.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.Objects;
import java.util.regex.Pattern;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.support.MyOkHttpClient;
import net.dramenix.xiaoxiao.util.ActivityUtils;
import net.dramenix.xiaoxiao.util.ApiCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

public class SignUpStep2Activity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "sign_up_s2";
    /**
     * Key shared by startActivity and onCreate; both must use the same key for the phone to
     * arrive.
     */
    private static final String INTENT_EXTRA_STRING_PHONE = "PHONE";

    private EditText editTextPassword;
    private EditText editTextPassword2;
    private Button buttonNext;

    private String phone;
    // 主线程的handler，用于Toast的显示更新（Toast不是线程安全的，应该在主线程中做）
    private Handler mHandler;

    public static void startActivity(SignUpStep1Activity origin, String phone) {
        Intent intent = new Intent(origin, SignUpStep2Activity.class);
        intent.putExtra(INTENT_EXTRA_STRING_PHONE, phone);
        origin.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_step2);
        ActivityUtils.customActionBarTitle(this, getSupportActionBar(), "注册-输入密码");
        mHandler = new Handler(Looper.getMainLooper());

        editTextPassword = findViewById(R.id.editTextPassword);
        editTextPassword2 = findViewById(R.id.editTextPassword2);
        buttonNext = findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(this);

        // Read once here; getStringExtra gives null when the extra is absent.
        phone = getIntent().getStringExtra(INTENT_EXTRA_STRING_PHONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonNext:
                String password = editTextPassword.getText().toString();
                String password2 = editTextPassword2.getText().toString();
                // The order matters: emptiness, then length, then equality, then characters. For
                // example, "abc" entered twice reports the length rule, and "abcdef" against
                // "abcdeg" reports the mismatch.
                if (StringUtils.isEmpty(password)) {
                    show("请先输入密码～");
                } else if (StringUtils.isEmpty(password2)) {
                    show("请先重复输入密码～");
                } else if (lengthError(password, password2)) {
                    show("密码长度应该在6～16位");
                } else if (!Objects.equals(password, password2)) {
                    show("两次输入的密码不一致");
                } else if (matches(password) && matches(password2)) {
                    request(phone, password);
                } else {
                    show("密码只能包含26个英文字母（大小写），数字和下划线。");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pattern.matches needs the whole string to match, so a single character such as '-' in
     * "pass-word" rejects it; {1,} means at least one character, and an empty input returns false
     * before the pattern runs.
     */
    private boolean matches(String text) {
        if (StringUtils.isEmpty(text)) {
            return false;
        }
        return Pattern.matches("^[0-9a-zA-Z_]{1,}$", text);
    }

    /**
     * Each password must be 6 to 16 characters inclusive: lengths of 6 and 16 pass, and 5 and 17
     * fail.
     */
    private boolean lengthError(String password, String password2) {
        boolean passwordLengthError = password.length() < 6 || password.length() > 16;
        boolean password2LengthError = password2.length() < 6 || password2.length() > 16;
        return passwordLengthError || password2LengthError;
    }

    private void show(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showSync(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                show(message);
            }
        });
    }

    /**
     * Gson serialization nests the phone and password inside a user object in the request body.
     */
    private static class SaveRequest {
        SaveRequestUser user;

        public static SaveRequest create(String phone, String password) {
            SaveRequest req = new SaveRequest();
            SaveRequestUser requestUser = new SaveRequestUser();
            requestUser.phone = phone;
            requestUser.password = password;
            req.user = requestUser;
            return req;
        }

        private static class SaveRequestUser {
            public String phone;
            public String password;
        }
    }

    private Callback saveCallback = new ApiCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            showSync(e.toString());
        }

        @Override
        public void show(String msg) {
            showSync(msg);
        }

        @Override
        protected void onResponseSuccess(JsonElement data) {
            // Moves to the main thread before the screen is finished.
            mHandler.post(() -> onResponseSuccess());
        }
        private void onResponseSuccess() {
            // 成功
            showSync("注册成功！");
            finish();
        }
    };

    /**
     * The password goes into the JSON body exactly as typed.
     */
    private void request(String phone, String password) {
        OkHttpClient client = MyOkHttpClient.get();
        String url = Server.getApiUrl("/user/save");
        String json = MyGson.gson().toJson(SaveRequest.create(phone, password));
        RequestBody body = RequestBody.create(MyOkHttpClient.JSON, json); // json body

        // Enqueued asynchronously; each tap that passes the checks enqueues another save.
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(saveCallback);
    }
}
