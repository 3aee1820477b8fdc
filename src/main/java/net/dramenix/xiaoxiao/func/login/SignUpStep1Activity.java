/*
 * Collects a phone number and an SMS captcha as the first sign-up step. The send button posts the
 * phone to the registration-captcha endpoint, and the next button posts the phone and captcha to
 * the check endpoint. Both calls are enqueued on OkHttp, and their callbacks post back through
 * mHandler before they touch views, toasts or navigation. A successful send stamps
 * lastSendCaptcha, which the send button reads to throttle repeats. A successful check opens step
 * 2 with checkedPhone and closes this screen, while an OK result from the agreement screen ticks
 * the agree box.
 */
package net.dramenix.xiaoxiao.func.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;

import java.io.IOException;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.support.MyOkHttpClient;
import net.dramenix.xiaoxiao.ui.common.ServiceAgreementActivity;
import net.dramenix.xiaoxiao.util.ActivityUtils;
import net.dramenix.xiaoxiao.util.ApiCallback;
import net.dramenix.xiaoxiao.util.FrequencyUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

public class SignUpStep1Activity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "sign_up";
    /**
     * 60 * 1000 = 60 000 ms, the minimum spacing between captcha sends, matching the 60 s message
     * shown when a send comes too soon.
     */
    private static final long captchaSendGap = 60 * 1000L;
    /**
     * onActivityResult matches the agreement screen's result against this request code.
     */
    private static final int REQUEST_CODE_AGREEMENT = 144;

    private EditText editTextPhone;
    private EditText editCaptcha;
    private Button buttonSendCaptcha;
    private Button buttonNext;
    private CheckBox checkBoxAgree;
    private TextView textViewAgreement;

    /**
     * Starts one full gap before construction, so the first send tap is already 60 000 ms old when
     * compared against captchaSendGap. Only a successful send moves it forward, so a failed
     * request starts no cooldown.
     */
    private long lastSendCaptcha = System.currentTimeMillis() - captchaSendGap;
    /** The phone whose captcha was last sent for checking; step 2 gets this one. */
    private String checkedPhone;

    // 主线程的handler，用于Toast的显示更新（Toast不是线程安全的，应该在主线程中做）
    private Handler mHandler;

    /**
     * Opens this screen from the login screen with no extras; step 1 needs no input from its
     * caller.
     */
    public static void startActivity(LoginActivity activity) {
        Intent intent = new Intent(activity, SignUpStep1Activity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_step1);
        ActivityUtils.customActionBarTitle(this, getSupportActionBar(), "注册-验证手机号");

        // Created before any request can be enqueued, because every callback posts its UI work
        // through it.
        mHandler = new Handler(Looper.getMainLooper());

        editTextPhone = findViewById(R.id.editTextPhone);
        editCaptcha = findViewById(R.id.editCaptcha);
        buttonSendCaptcha = findViewById(R.id.button_send_captcha);
        buttonNext = findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(this);
        buttonSendCaptcha.setOnClickListener(this);

        checkBoxAgree = findViewById(R.id.checkBoxAgree);
        checkBoxAgree.setOnClickListener(this);
        textViewAgreement = findViewById(R.id.textViewAgreement);
        textViewAgreement.setOnClickListener(this);
        // Underline is added to the paint's existing flags, such as anti-aliasing.
        textViewAgreement.getPaint().setFlags(textViewAgreement.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonNext:
                // Checks run in a fixed order and stop at the first failure: empty phone, empty
                // captcha, exact lengths (11 characters for the phone, 6 for the captcha, with
                // length as the only format rule), then the agreement box. For example, a
                // 10-character phone with an empty captcha reports the missing captcha first.
                if (StringUtils.isEmpty(editTextPhone.getText())) {
                    show("请先输入手机号码");
                } else if (StringUtils.isEmpty(editCaptcha.getText())) {
                    show("请先输入验证码");
                } else if (editTextPhone.getText().toString().length() != 11) {
                    show("格式错误，请检查您输入的手机号码");
                } else if (editCaptcha.getText().toString().length() != 6) {
                    show("格式错误，请检查您输入的验证码");
                } else if (!checkBoxAgree.isChecked()) {
                    show("请先阅读并同意《服务协议》和《隐私政策》");
                } else {
                    request(editTextPhone.getText().toString(), editCaptcha.getText().toString());
                }
                break;
            case R.id.button_send_captcha:
                if (StringUtils.isEmpty(editTextPhone.getText())) {
                    show("请先输入手机号码");
                } else if (editTextPhone.getText().toString().length() != 11) {
                    show("格式错误，请检查您输入的手机号码");
                } else if (FrequencyUtils.sendTooFast(lastSendCaptcha, captchaSendGap)) {
                    show("60s内只能发送一次验证码");
                } else {
                    String phone = editTextPhone.getText().toString();
                    // The label shows progress here and changes to 已发送 only in the success
                    // callback.
                    buttonSendCaptcha.setText("发送中..");
                    requestCaptcha(phone);
                }
                break;
            case R.id.textViewAgreement:
                // The result comes back through onActivityResult under REQUEST_CODE_AGREEMENT.
                ServiceAgreementActivity.startActivityForResult(this, REQUEST_CODE_AGREEMENT, true);
                break;
        }
    }

    private void show(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the toast to the main looper so callbacks running on OkHttp threads can report
     * messages; the toast appears after the current main-thread work has finished.
     */
    private void showSync(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                show(message);
            }
        });
    }

    /**
     * Gson turns this into the check request body, with the phone and captcha fields.
     */
    private static class CheckCaptchaRequest {
        public String phone;
        public String captcha;

        public static CheckCaptchaRequest create(String phone, String captcha) {
            CheckCaptchaRequest req = new CheckCaptchaRequest();
            req.phone = phone;
            req.captcha = captcha;
            return req;
        }
    }

    /**
     * This runs on an OkHttp thread. An absent body or JSON that is not an object gets no toast,
     * and a body that is not JSON shows "服务器错误". A "code" equal to "200" counts as success;
     * any other code, or none, shows the server's "message", or "服务器错误" without one.
     */
    private Callback checkCaptchaCallback = new ApiCallback() {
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
            // Hops to the main thread before starting an activity or finishing this one.
            mHandler.post(() -> onResponseSuccess());
        }

        // Step 2 receives the phone that was checked, not an edit made while the call was in
        // flight.
        private void onResponseSuccess() {
            // 成功
            SignUpStep2Activity.startActivity(SignUpStep1Activity.this, checkedPhone);
            // Because step 1 is finished, going back from step 2 returns to the screen below this
            // one, not to the captcha form.
            finish();
        }
    };

    private void request(String phone, String captchaCode) {
        // Recorded before the call is made, so the success callback forwards exactly the phone
        // that was sent with this captcha.
        checkedPhone = phone;
        OkHttpClient client = MyOkHttpClient.get();
        String url = Server.getApiUrl("/user/checkCaptcha");
        String json = MyGson.gson().toJson(CheckCaptchaRequest.create(phone, captchaCode));
        RequestBody body = RequestBody.create(MyOkHttpClient.JSON, json); // json body

        // Returns at once; checkCaptchaCallback handles the outcome on an OkHttp thread. Each tap
        // that passes the checks enqueues another call.
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(checkCaptchaCallback);
    }

    private static class SendCaptchaRequest {
        public String phone;

        public static SendCaptchaRequest create(String phone) {
            SendCaptchaRequest req = new SendCaptchaRequest();
            req.phone = phone;
            return req;
        }
    }

    /**
     * Handles responses in the same way as checkCaptchaCallback; on success it only relabels the
     * button and restarts the throttle window.
     */
    private Callback sendCaptchaCallback = new ApiCallback() {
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
            mHandler.post(() -> onResponseSuccess());
        }

        private void onResponseSuccess() {
            // 成功
            buttonSendCaptcha.setText("已发送");
            // Written on the main thread through mHandler, the same thread on which onClick reads
            // it.
            lastSendCaptcha = System.currentTimeMillis();
        }
    };

    private void requestCaptcha(String phone) {
        OkHttpClient client = MyOkHttpClient.get();
        String url = Server.getApiUrl("/user/sendRegisterationCaptcha");
        String json = MyGson.gson().toJson(SendCaptchaRequest.create(phone));
        RequestBody body = RequestBody.create(MyOkHttpClient.JSON, json); // json body

        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(sendCaptchaCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes this screen, just as back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_AGREEMENT:
                // Only an OK result ticks the box; any other result leaves it as it was.
                if (resultCode == Activity.RESULT_OK) {
                    checkBoxAgree.setChecked(true);
                }
                break;
        }
    }
}
