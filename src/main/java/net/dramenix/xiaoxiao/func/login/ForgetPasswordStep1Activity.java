/*
 * Runs the first forgot-password screen: the user enters a phone number, asks the server to send a
 * captcha, then submits the phone and captcha for checking. Both button taps go through onClick,
 * which validates the fields and calls requestCaptcha or request. Each of those builds a JSON POST
 * with OkHttp and enqueues it with its own ApiCallback field. The callbacks hop back to the main
 * thread through mHandler before touching views or state. A successful check opens step 2 with
 * checkedPhone and finishes this screen, while a successful send relabels the button and restarts
 * the resend window.
 */
package net.dramenix.xiaoxiao.func.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;

import java.io.IOException;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.support.MyOkHttpClient;
import net.dramenix.xiaoxiao.util.ActivityUtils;
import net.dramenix.xiaoxiao.util.ApiCallback;
import net.dramenix.xiaoxiao.util.FrequencyUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

public class ForgetPasswordStep1Activity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "forget_password";

    private Button buttonNext;

    private EditText editTextPhone;
    private EditText editCaptcha;
    private Button buttonSendCaptcha;

    /**
     * Minimum time between captcha sends, in milliseconds: 60 × 1000 = 60000, which matches the 60
     * s wording of the toast.
     */
    private static final long captchaSendGap = 60 * 1000;
    /**
     * Starts one gap before construction, so at creation the elapsed time since the "last" send
     * already equals the gap. Only sendCaptchaCallback moves it forward, and only on success, so a
     * failed send leaves the window where it was.
     */
    private long lastSendCaptcha = System.currentTimeMillis() - captchaSendGap;
    /** The phone whose captcha was last sent for checking; step 2 gets this one. */
    private String checkedPhone;

    /**
     * Bound to the main looper; every network callback posts through it so toasts, view changes
     * and activity starts happen on the UI thread.
     */
    private Handler mHandler;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, ForgetPasswordStep1Activity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_password_step1);

        ActivityUtils.customActionBarTitle(this, getSupportActionBar(),
            "忘记密码-验证手机号");

        mHandler = new Handler(Looper.getMainLooper());

        editTextPhone = findViewById(R.id.editTextPhone);
        editCaptcha = findViewById(R.id.editCaptcha);

        buttonSendCaptcha = findViewById(R.id.button_send_captcha);
        buttonNext = findViewById(R.id.buttonNext);

        buttonNext.setOnClickListener(this);
        buttonSendCaptcha.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both listeners registered in onCreate land here, told apart by view id.
        switch (v.getId()) {
            case R.id.buttonNext:
                // Checks run in order, and the first failing one shows its toast and stops: empty
                // phone, empty captcha, phone not 11 characters, captcha not 6 characters. Only
                // character counts are compared, so a 10-character entry such as 1380013800 fails
                // the third check while any 11 characters pass.
                if (StringUtils.isEmpty(editTextPhone.getText())) {
                    show("请先输入手机号码");
                    break;
                }

                if(StringUtils.isEmpty((editCaptcha.getText()))){
                    show("请先输入验证码");
                    break;
                }
                if (editTextPhone.getText().toString().length() != 11) {
                    show("格式错误，请检查您输入的手机号码");
                    break;
                }

                if (editCaptcha.getText().toString().length() != 6) {
                    show("格式错误，请检查您输入的验证码");
                    break;
                }

                request(editTextPhone.getText().toString(), editCaptcha.getText().toString());
                break;
            case R.id.button_send_captcha:
                if (StringUtils.isEmpty(editTextPhone.getText())) {
                    show("请先输入手机号码");
                    break;
                }

                if (editTextPhone.getText().toString().length() != 11) {
                    show("格式错误，请检查您输入的手机号码");
                    break;
                }
                // The rate check uses the timestamp set by the last successful send. The button
                // label changes only once this passes, so a rejected tap keeps the current label.
                if (FrequencyUtils.sendTooFast(lastSendCaptcha, captchaSendGap)) {
                    show("60s内只能发送一次验证码");
                    break;
                }
                String phone = editTextPhone.getText().toString();
                buttonSendCaptcha.setText("发送中..");
                requestCaptcha(phone);
                break;
        }
    }

    private void show(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast helper for callers off the main thread, such as OkHttp callbacks; the message appears
     * later, when the main looper runs the post.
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
    private Callback checkCaptchaCallback = new ApiCallback() {
        // OkHttp calls onFailure on its own thread for transport errors such as a timeout or no
        // connection, so the exception text is routed through showSync.
        @Override
        public void onFailure(Call call, IOException e) {
            showSync(e.toString());
        }

        // Overrides ApiCallback's message hook so its messages also reach the screen through the
        // main thread.
        @Override
        public void show(String msg) {
            showSync(msg);
        }

        @Override
        protected void onResponseSuccess(JsonElement data) {
            // Posting keeps the activity start and finish on the UI thread; the private
            // no-argument overload below does the work.
            mHandler.post(() -> onResponseSuccess());
        }

        // The phone passed on is the one that was checked, not the field as the reply finds it.
        private void onResponseSuccess() {
            ForgetPasswordStep2Activity.startActivity(ForgetPasswordStep1Activity.this, checkedPhone);
            finish();
        }
    };

    /**
     * Same threading pattern as checkCaptchaCallback; its success path is the only place
     * lastSendCaptcha moves forward.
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
            // Runs on the main thread via mHandler, the same thread onClick reads lastSendCaptcha
            // on, so the label and timestamp are written and read from one thread.
            buttonSendCaptcha.setText("已发送");
            lastSendCaptcha = System.currentTimeMillis();
        }
    };

    private void request(String phone, String captcha) {
        // Set before enqueueing, so it is in place before any reply can arrive.
        checkedPhone = phone;
        OkHttpClient client = MyOkHttpClient.get();
        String url = Server.getApiUrl("/user/checkCaptcha");
        // MyGson serialises the request object's public fields into the JSON body.
        String json = MyGson.gson().toJson(CheckCaptchaRequest.create(phone, captcha));
        RequestBody body = RequestBody.create(MyOkHttpClient.JSON, json);
        Request request = new Request.Builder()
            .url(url)
            .post(body)
            .build();
        Call call = client.newCall(request);
        // enqueue returns at once; the result arrives later in checkCaptchaCallback on an OkHttp
        // thread.
        call.enqueue(checkCaptchaCallback);
    }

    private void requestCaptcha(String phone) {
        OkHttpClient client = MyOkHttpClient.get();
        String url = Server.getApiUrl("/user/sendUpdatePasswordCaptcha");
        String json = MyGson.gson().toJson(SendCaptchaRequest.create(phone));
        RequestBody body = RequestBody.create(MyOkHttpClient.JSON, json);
        Request request = new Request.Builder()
            .url(url)
            .post(body)
            .build();
        Call call = client.newCall(request);
        call.enqueue(sendCaptchaCallback);
    }

    /**
     * Carries the body fields for the captcha check; create fills both in one call.
     */
    private static class CheckCaptchaRequest {
        public String phone;
        public String captcha;

        public static CheckCaptchaRequest create(String phone, String captcha) {
            CheckCaptchaRequest res = new CheckCaptchaRequest();
            res.phone = phone;
            res.captcha = captcha;
            return res;
        }
    }

    /**
     * Carries the single phone field for the send-captcha call.
     */
    private static class SendCaptchaRequest {
        public String phone;

        public static SendCaptchaRequest create(String phone) {
            SendCaptchaRequest res = new SendCaptchaRequest();
            res.phone = phone;
            return res;
        }
    }

    // override method
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home/up item closes this screen; other items fall through to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
