/*
 * Runs the second forgot-password screen. It receives the phone number from step 1 through an
 * intent extra, takes a new password typed twice, validates it and posts the phone plus the
 * password to the server. onClick does all the checks and calls request, which enqueues a JSON
 * POST answered by updatePasswordCallback. That callback returns to the main thread through
 * mHandler, toasts success and finishes the screen.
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

public class ForgetPasswordStep2Activity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "forget_password_s2";
    /**
     * Extra key shared by startActivity, which writes it, and onCreate, which reads it back.
     */
    private static final String INTENT_EXTRA_STRING_PHONE = "PHONE";
    private EditText editTextPassword;
    private EditText editTextPassword2;

    private Button buttonNext;

    private Handler mHandler;

    private String phone;

    /**
     * The parameter is the step 1 activity type specifically, so only that screen can open this
     * one with a phone.
     */
    public static void startActivity(ForgetPasswordStep1Activity activity, String phone) {
        Intent intent = new Intent(activity, ForgetPasswordStep2Activity.class);
        intent.putExtra(INTENT_EXTRA_STRING_PHONE, phone);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_step2);

        ActivityUtils.customActionBarTitle(this, getSupportActionBar(),
            "忘记密码-修改密码");

        mHandler = new Handler(Looper.getMainLooper());

        editTextPassword = findViewById(R.id.editTextPassword);
        editTextPassword2 = findViewById(R.id.editTextPassword2);

        buttonNext = findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(this);

        // getStringExtra returns null when the extra is absent, and that null would then be sent
        // as the phone in request.
        phone = getIntent().getStringExtra(INTENT_EXTRA_STRING_PHONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonNext:
                String pwd1 = editTextPassword.getText().toString();
                String pwd2 = editTextPassword2.getText().toString();
                // Checks run in order, and the first failure toasts and stops: either field empty,
                // either length outside 6–16, the two fields differ, or characters other than
                // ASCII letters, digits and underscore. For example, "abc_12" passes all of them,
                // "abc-12" stops at the character check and "abc12" (5 characters) stops at the
                // length check.
                if (StringUtils.isEmpty(pwd1)) {
                    show("请先输入密码～");
                    break;
                }

                if (StringUtils.isEmpty(pwd2)) {
                    show("请先重复输入密码～");
                    break;
                }

                if (lengthError(pwd1, pwd2)) {
                    show("密码长度应该在6～16位");
                    break;
                }

                if (!Objects.equals(pwd1, pwd2)) {
                    show("两次输入的密码不一致");
                    break;
                }

                if (!(matches(pwd1) && matches(pwd2))) {
                    show("密码只能包含26个英文字母（大小写），数字和下划线。");
                    break;
                }

                request(phone, pwd1);
                break;
        }
    }

    /**
     * The regex needs at least one character, each from 0-9, a-z, A-Z or _. Pattern.matches tests
     * the whole string, so "ab cd" fails on the space.
     */
    private boolean matches(String pwd) {
        if (StringUtils.isEmpty(pwd)) {
            return false;
        }
        String regex = "^[0-9a-zA-Z_]{1,}$";
        return Pattern.matches(regex, pwd);
    }

    /**
     * Length bounds are inclusive: 6 and 16 pass, 5 and 17 fail. Either field out of range counts
     * as an error.
     */
    private boolean lengthError(String pwd1, String pwd2) {
        boolean pwd1LengthError = pwd1.length() < 6 || pwd1.length() > 16;
        boolean pwd2LengthError = pwd2.length() < 6 || pwd2.length() > 16;
        return pwd1LengthError || pwd2LengthError;
    }

    private void show(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the toast to the main looper so callers on OkHttp threads can use it.
     */
    private void showSync(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                show(msg);
            }
        });
    }

    // apis
    private Callback updatePasswordCallback = new ApiCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // OkHttp reports transport failures here on its own thread, hence showSync.
            showSync(e.toString());
        }

        @Override
        public void show(String msg) {
            showSync(msg);
        }

        @Override
        protected void onResponseSuccess(JsonElement data) {
            // Hops to the main thread before the activity is finished.
            mHandler.post(() -> onResponseSuccess());
        }

        private void onResponseSuccess() {
            // showSync queues the toast behind this runnable instead of showing it now, so it runs
            // after finish has been called.
            showSync("修改密码成功！");
            finish();
        }
    };

    private void request(String phone, String password) {
        OkHttpClient client = MyOkHttpClient.get();
        String url = Server.getApiUrl("/user/updatePassword");
        String json = MyGson.gson().toJson(UpdatePasswordRequest.create(phone, password));
        RequestBody body = RequestBody.create(MyOkHttpClient.JSON, json);
        Request request = new Request.Builder()
            .url(url)
            .post(body)
            .build();
        Call call = client.newCall(request);
        call.enqueue(updatePasswordCallback);
    }

    /**
     * JSON body fields for the update call, filled by create.
     */
    private static class UpdatePasswordRequest {
        public String phone;
        public String password;

        public static UpdatePasswordRequest create(String phone, String password) {
            UpdatePasswordRequest res = new UpdatePasswordRequest();
            res.phone = phone;
            res.password = password;
            return res;
        }
    }
}
