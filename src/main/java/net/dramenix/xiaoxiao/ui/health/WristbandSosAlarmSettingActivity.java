/*
 * Loads and edits up to three SOS contact name and phone pairs for the wristband whose IMEI
 * arrives in the launch intent. onCreate disables every input and the submit button, then on a
 * worker thread posts the IMEI to the get endpoint. The get callback fills the six fields and
 * re-enables them on the main thread. Tapping submit checks that the first phone is not blank and
 * posts all seven values to the set endpoint, whose callback shows a success toast and closes the
 * screen. A network failure from either call shows the exception text as a toast.
 */
package net.dramenix.xiaoxiao.ui.health;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.util.ActivityUtils;
import net.dramenix.xiaoxiao.util.ApiCallback;
import net.dramenix.xiaoxiao.util.OkHttpRequestUtils;
import net.dramenix.xiaoxiao.util.Post;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;

/**
 * 手环SOS设置页面
 */
public class WristbandSosAlarmSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "WristbandSosAlarm";
    /**
     * Extra key shared by startActivity, which writes the IMEI, and onCreate, which reads it back.
     */
    private static final String INTENT_PARAM_IMEI = "INTENT_PARAM_IMEI";
    /**
     * IMEI from the launch intent, kept so onClick can put it in the set request.
     */
    private String imei;
    private EditText editTextName1;
    private EditText editTextName2;
    private EditText editTextName3;
    private EditText editTextPhone1;
    private EditText editTextPhone2;
    private EditText editTextPhone3;
    private Button buttonSosSubmit;
    /**
     * Handles the get response. All six values are read first and then handed to Post.main, so the
     * views are touched only on the UI thread.
     */
    private ApiCallback requestGetCallback = new ApiCallback() {
        @Override
        protected void onResponseSuccess(JsonElement json) {
            // Every one of the six keys is read with getAsString, so the response object must
            // carry name1 to name3 and phone1 to phone3.
            final String name1 = json.getAsJsonObject().get("name1").getAsString();
            final String name2 = json.getAsJsonObject().get("name2").getAsString();
            final String name3 = json.getAsJsonObject().get("name3").getAsString();
            final String phone1 = json.getAsJsonObject().get("phone1").getAsString();
            final String phone2 = json.getAsJsonObject().get("phone2").getAsString();
            final String phone3 = json.getAsJsonObject().get("phone3").getAsString();
            Post.main(() -> {
                setData(name1, name2, name3, phone1, phone2, phone3);
                // Fields are re-enabled only after the data is in place, so the user cannot edit
                // before the stored values arrive.
                enableAllEditableAndButton();
            });
        }
        @Override
        public void onFailure(Call call, IOException e) {
            // Failure only shows the exception text, and the inputs stay disabled because only the
            // success path enables them.
            showSync(e.toString());
        }
    };
    /**
     * Set callback: the success toast goes to the main thread through showSync, and the activity
     * then finishes.
     */
    private final ApiCallback requestSetCallback = new ApiCallback() {
        @Override
        protected void onResponseSuccess(JsonElement json) {
            showSync("SOS报警电话设置成功");
            finishTheActivity();
        }
        @Override
        public void onFailure(Call call, IOException e) {
            showSync(e.toString());
        }
    };

    /**
     * Entry point for other screens; the IMEI travels as a string extra under INTENT_PARAM_IMEI.
     */
    public static void startActivity(Activity activity, String imei) {
        Intent intent = new Intent(activity, WristbandSosAlarmSettingActivity.class);
        intent.putExtra(INTENT_PARAM_IMEI, imei);
        activity.startActivity(intent);
    }

    /**
     * Must run after setContentView, because the lookups search the inflated layout. setData and
     * the enable and disable helpers depend on these fields.
     */
    private void bind() {
        editTextName1 = findViewById(R.id.editTextSosName1);
        editTextName2 = findViewById(R.id.editTextSosName2);
        editTextName3 = findViewById(R.id.editTextSosName3);
        editTextPhone1 = findViewById(R.id.editTextSosPhone1);
        editTextPhone2 = findViewById(R.id.editTextSosPhone2);
        editTextPhone3 = findViewById(R.id.editTextSosPhone3);
        buttonSosSubmit = findViewById(R.id.button_sos_submit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_sos_alarm_setting);
        ActionBar bar = getSupportActionBar(); // 加载 action bar
        // Without an action bar onCreate returns here, before the views are bound, the click
        // listener is set or the data is requested.
        if (bar == null) return;
        ActivityUtils.customActionBarTitle(this, bar, "SOS报警电话设置"); // 设置 title
        bind();
        buttonSosSubmit.setOnClickListener(this);
        final String intentImei = getIntent().getStringExtra(INTENT_PARAM_IMEI);
        imei = intentImei;
        // 先禁用输入框和按钮
        disableAllEditableAndButton();
        // The get request runs on a worker thread. The inputs were disabled just before, so
        // nothing can be submitted until its callback re-enables them.
        Post.worker(() -> requestGet(intentImei));
    }

    @Override
    public void onClick(View view) {
        // The id check means only the submit button triggers a request through this listener.
        if (view.getId() == R.id.button_sos_submit) {
            final String name1 = editTextName1.getText().toString();
            final String name2 = editTextName2.getText().toString();
            final String name3 = editTextName3.getText().toString();
            final String phone1 = editTextPhone1.getText().toString();
            final String phone2 = editTextPhone2.getText().toString();
            final String phone3 = editTextPhone3.getText().toString();
            // Only phone1 is required. StringUtils.isBlank treats empty or whitespace-only text as
            // blank, so "  " is rejected, while blank names and blank second or third phones are
            // sent as they are.
            if (StringUtils.isBlank(phone1)) {
                show("至少要填写第一个SOS号码");
                return;
            }
            submit(imei, name1, name2, name3, phone1, phone2, phone3);
        }
    }

    private void show(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Wraps show in Post.main so the network callbacks can raise a toast on the UI thread.
     */
    private void showSync(String msg) {
        Post.main(new Runnable() {
            @Override
            public void run() {
                show(msg);
            }
        });
    }

    private void setData(String name1, String name2, String name3, String phone1, String phone2, String phone3) {
        editTextName1.setText(name1);
        editTextName2.setText(name2);
        editTextName3.setText(name3);
        editTextPhone1.setText(phone1);
        editTextPhone2.setText(phone2);
        editTextPhone3.setText(phone3);
    }

    /**
     * Serialises ReqGet with the shared Gson instance and sends it to the get path; the reply
     * arrives in requestGetCallback.
     */
    private void requestGet(String imei) {
        OkHttpRequestUtils.request("/wristband/sos/get", MyGson.gson().toJson(ReqGet.create(imei)), requestGetCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home arrow closes the screen.
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the form values unchanged, including empty names or phones, as one ReqSet body;
     * requestSetCallback handles the reply.
     */
    private void submit(String imei, String name1, String name2, String name3, String phone1, String phone2, String phone3) {
        final ReqSet reqSet = ReqSet.create(imei, name1, name2, name3, phone1, phone2, phone3);
        OkHttpRequestUtils.request("/wristband/sos/set", MyGson.gson().toJson(reqSet), requestSetCallback);
    }

    private void finishTheActivity() {
        finish();
    }

    /**
     * Toggles all six inputs and the submit button together; enableAllEditableAndButton mirrors
     * it.
     */
    private void disableAllEditableAndButton() {
        List<EditText> editTextList = Arrays.asList(editTextName1, editTextName2, editTextName3, editTextPhone1, editTextPhone2, editTextPhone3);
        for (EditText input : editTextList) {
            input.setEnabled(false);
        }
        buttonSosSubmit.setEnabled(false);
    }

    private void enableAllEditableAndButton() {
        List<EditText> editTextList = Arrays.asList(editTextName1, editTextName2, editTextName3, editTextPhone1, editTextPhone2, editTextPhone3);
        for (EditText input : editTextList) {
            input.setEnabled(true);
        }
        buttonSosSubmit.setEnabled(true);
    }

    /**
     * 请求对象，用于查询SOS报警号码
     */
    private static class ReqGet {
        /**
         * Gson serialises this public field into the request body.
         */
        public String imei;
        public static ReqGet create(String imei) {
            ReqGet req = new ReqGet();
            req.imei = imei;
            return req;
        }
    }

    /**
     * 请求对象，用于设置SOS报警号码
     */
    static class ReqSet {
        /**
         * These field names become the JSON keys of the set request, the same keys the get
         * response is read with.
         */
        public String imei;
        public String name1;
        public String name2;
        public String name3;
        public String phone1;
        public String phone2;
        public String phone3;
        public static ReqSet create(String imei, String name1, String name2, String name3, String phone1, String phone2, String phone3) {
            ReqSet req = new ReqSet();
            req.imei = imei;
            req.name1 = name1;
            req.name2 = name2;
            req.name3 = name3;
            req.phone1 = phone1;
            req.phone2 = phone2;
            req.phone3 = phone3;
            return req;
        }
    }
}
