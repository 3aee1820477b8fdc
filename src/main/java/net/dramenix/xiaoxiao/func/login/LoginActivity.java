/*
 * Serves as the login screen and as the gate in front of the main screen: if Local reports a valid
 * stored access token, onCreate goes straight to MainActivity and finishes. Otherwise the user
 * logs in with phone and password. requestLogin POSTs them, and loginCallback stores the returned
 * token and then opens the main screen. The screen also links to sign-up and password recovery,
 * opens a debug screen after five quick taps on the logo, and shows the privacy notice on every
 * resume until it is agreed.
 */
package net.dramenix.xiaoxiao.func.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;

import java.io.IOException;

import net.dramenix.xiaoxiao.DebugActivity;
import net.dramenix.xiaoxiao.MainActivity;
import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Local;
import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.func.privacy.PrivacyFirstShow;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.support.MyOkHttpClient;
import net.dramenix.xiaoxiao.util.ApiCallback;
import net.dramenix.xiaoxiao.util.Post;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";

    private TextView textViewForgetPassword;
    private Button buttonLogin;
    private TextView textViewSignUp;
    private EditText editTextPhone;
    private EditText editTextPassword;

    private ImageView imageViewXiaoXiaoLogo;
    private Handler mHandler;

    /**
     * Tap window in milliseconds, measured from the first tap of a series: 750.
     */
    private static final long gap = 750;
    /**
     * Start time of the current tap series. Only a tap outside the window moves it, so all five
     * taps must fall within 750 ms of the first.
     */
    private long last = System.currentTimeMillis();
    private int taps = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so a user with a valid token never gets the layout. The
        // return skips all view setup, which leaves mHandler and the view fields null for that
        // instance.
        if (Local.hasValidAccessToken()) {
            startMainActivity();
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        mHandler = new Handler(Looper.getMainLooper());

        textViewForgetPassword = findViewById(R.id.textViewForgetPassword);
        textViewForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgetPasswordClicked();
            }
        });

        imageViewXiaoXiaoLogo = findViewById(R.id.imageViewXiaoXiaoLogo);
        imageViewXiaoXiaoLogo.setOnClickListener(this);

        textViewSignUp = findViewById(R.id.textViewSignUp);
        textViewSignUp.setOnClickListener(this);

        buttonLogin = findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(this);

        editTextPhone = findViewById(R.id.editTextPhone);
        editTextPassword = findViewById(R.id.editTextPassword);
    }

    private void onForgetPasswordClicked() {
        ForgetPasswordStep1Activity.startActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonLogin:
                // login
                String phone = editTextPhone.getText().toString();
                String password = editTextPassword.getText().toString();

                // Order: empty phone, empty password, then phone length. The password gets no
                // length or character check on this screen.
                if (StringUtils.isEmpty(phone)) {
                    show("请先输入手机号码~");
                    break;
                }

                if (StringUtils.isEmpty(password)) {
                    show("请先输入密码~");
                    break;
                }

                // The bounds are inclusive 6–16 characters: an 11-character number passes, a
                // 5-character one fails.
                if (phone.length() < 6 || phone.length() > 16) {
                    show("手机号码格式不正确，请调整后再次尝试~");
                    break;
                }

                requestLogin(phone, password);
                break;
            case R.id.imageViewXiaoXiaoLogo:
                tapDebug();
                break;
            case R.id.textViewSignUp:
                SignUpStep1Activity.startActivity(this);
                break;
        }
    }

    private void show(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void showSync(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                show(msg);
            }
        });
    }

    private void openDebugScreen() {
        DebugActivity.startActivity(this);
    }

    /**
     * Trace after a pause: a tap at 0 ms sets last=0 and taps=1, and taps at 100, 200, 300 and 400
     * count 2 to 5, the fifth opening the debug screen. A sixth quick tap makes taps 6 and does
     * not reopen it, while a tap at 800 ms starts a new series with taps=1. A first tap within 750
     * ms of creation counts up from 0, since last starts at creation time.
     */
    private void tapDebug() {
        long cur = System.currentTimeMillis();
        boolean rush = (cur - last) < gap;
        Log.d(TAG, "cur-last: " + (cur - last) + "  " + "gap: " + gap);
        if (rush) {
            taps++;
            if (taps == 5) {
                openDebugScreen();
            }
        } else {
            last = cur;
            taps = 1;
        }
        Log.d(TAG, "taps: " + taps);
    }

    private static class LoginRequest {
        public String phone;
        public String password;

        public static LoginRequest create(String phone, String password) {
            LoginRequest l = new LoginRequest();
            l.phone = phone;
            l.password = password;
            return l;
        }
    }

    private void requestLogin(String phone, String password) {
        OkHttpClient client = MyOkHttpClient.get();
        String url = Server.getApiUrl("/user/login");
        String json = MyGson.gson().toJson(LoginRequest.create(phone, password));
        RequestBody body = RequestBody.create(MyOkHttpClient.JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(loginCallback);
    }

    private ApiCallback loginCallback = new ApiCallback() {
        @Override
        public void show(String msg) {
            // Routes ApiCallback's messages through the main-thread toast helper.
            showSync(msg);
        }

        @Override
        protected void onResponseSuccess(JsonElement data) {
            // All work that touches the activity runs inside the Post.main block. The token is
            // saved before MainActivity starts and before this screen finishes.
            Post.main(() -> {
                String token = getToken(data);
                setAccessToken(token);
                Log.d(TAG, "token received");
                startMainActivity();
                finish();
            });
        }

        @Override
        public void onFailure(Call call, IOException e) {
            showSync(e.toString());
        }

        private String getToken(JsonElement data) {
            // Expects data to be a JSON object with a string "token". Gson throws if data is not
            // an object, and a missing key gives null, so getAsString then fails with a
            // NullPointerException.
            return data.getAsJsonObject().get("token").getAsString();
        }
    };

    private void startMainActivity() {
        MainActivity.startActivity(this);
    }

    /**
     * synchronized locks this activity instance around the write to Local.
     */
    private synchronized void setAccessToken(String token) {
        Local.setAccessToken(token, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the privacy screen, until
        // PrivacyFirstShow reports agreement.
        if (!PrivacyFirstShow.isPrivacyAgreed(this)) {
            PrivacyFirstShow.showPrivacy(this);
        }
    }

    /**
     * Entry point for other screens to open login.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }
}
