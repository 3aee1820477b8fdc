/*
 * Collects the Wi-Fi password for the SSID chosen in step 2, sends it through a WifiConfigByAp
 * helper, then saves the camera on the server under a name the user gives. The two buttons must be
 * used in order: btnApFinal sends the password and sets wifiConfigOK from the helper's result, and
 * btnOK only posts the camera once that flag is true. A successful save refreshes the camera list
 * and returns to the main activity.
 */
package net.dramenix.xiaoxiao.func.camera;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.external.WifiConfigByAp;
import net.dramenix.xiaoxiao.model.Camera;
import net.dramenix.xiaoxiao.model.CameraWrapper;
import net.dramenix.xiaoxiao.service.CameraUrl;
import net.dramenix.xiaoxiao.service.MyPostRequest;
import net.dramenix.xiaoxiao.ui.utils.CameraUtils;
import net.dramenix.xiaoxiao.util.ActivityUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCameraByApStep3Activity extends AppCompatActivity {

    WifiConfigByAp wifiConfigByAp;
    EditText password;
    EditText deviceName;
    Button btnOK;
    Button btnApFinal;

    RequestQueue queue;

    String gid;
    String ssid;

    /**
     * Set only from the return value of sendWifiPassword. Once it is true, further password sends
     * are skipped and btnOK is allowed to save.
     */
    boolean wifiConfigOK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera_by_ap_final);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            // Without an action bar nothing below runs, so neither button gets a listener and no
            // helper is created.
            return;
        }
        ActivityUtils.customActionBarTitle(this, actionBar, "热点模式添加摄像头");

        queue = Volley.newRequestQueue(this);

        Intent intent = getIntent();
        ssid = intent.getStringExtra("ssid");
        gid = intent.getStringExtra("gid");

        password = findViewById(R.id.password);
        deviceName = findViewById(R.id.deviceName);
        btnOK = findViewById(R.id.btnOK);
        btnApFinal = findViewById(R.id.btnApFinal);

        wifiConfigByAp = new WifiConfigByAp(this);
        wifiConfigByAp.setGid(gid);
        wifiConfigByAp.setOnWifiSuccessConfigured(() -> {
        });
        wifiConfigByAp.start(false);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = AddCameraByApStep3Activity.this.deviceName.getText().toString();
                // A blank or whitespace-only name is cleared so the hint asking for a camera name
                // becomes visible, and nothing is saved.
                if (StringUtils.isBlank(name)) {
                    AddCameraByApStep3Activity.this.deviceName.setText("");
                    AddCameraByApStep3Activity.this.deviceName.setHint("这里需要输入一个摄像头名称");
                    return;
                }

                // Saving waits for a successful Wi-Fi configuration. Until then the name field's
                // hint is replaced with a prompt to configure the Wi-Fi password first. Any
                // exception raised while setting up the save is only logged.
                if (wifiConfigOK) {
                    try {
                        addCameraDefault(gid, name);
                    } catch (Exception e) {
                        Log.e("", e.toString());
                    }
                } else {
                    AddCameraByApStep3Activity.this.deviceName.setHint("请先成功配置摄像头需要的Wi-Fi密码");
                }

            }
        });

        btnApFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password is trimmed, so leading and trailing spaces never reach the camera.
                String wifiPassword = password.getText().toString().trim();
                // gid, SSID and password must all be non-blank; otherwise the tap is ignored
                // without any message.
                if (StringUtils.isNotBlank(gid)
                        && StringUtils.isNotBlank(AddCameraByApStep3Activity.this.ssid)
                        && StringUtils.isNotBlank(wifiPassword)) {
                    // After one successful send, further taps do nothing. A false result leaves
                    // the flag false, so the user can retry, for example with a corrected
                    // password.
                    if (wifiConfigOK) {
                        return;
                    }
                    wifiConfigOK = wifiConfigByAp.sendWifiPassword(gid, AddCameraByApStep3Activity.this.ssid, wifiPassword);
                }
            }
        });
    }

    // 添加一个默认的摄像头时，使用
    private void addCameraDefault(String gid, String deviceName) {
        // Supplies fixed default camera credentials rather than values taken from the form.
        addCamera(gid, deviceName, "admin", "123456");
    }

    /**
     * Copies the values into a Camera and wraps it in a CameraWrapper. Gson turns that into a
     * string, which is parsed into a JSONObject and used as the body of a MyPostRequest to
     * CameraUrl.save(). A JSONException stops the save before anything is queued and is only
     * logged.
     */
    private void addCamera(String gid, String deviceName, String username, String password) {
        Camera camera = new Camera();
        camera.deviceName = deviceName;
        camera.gid = gid;
        camera.username = username;
        camera.password = password;
        JSONObject json = null;
        try {
            Gson gson = new Gson();
            json = new JSONObject(gson.toJson(new CameraWrapper(camera)));

            // On success the camera list is refreshed before the toast and the jump back to the
            // main activity.
            MyPostRequest request = new MyPostRequest(this, true, CameraUrl.save(), json, response -> {
                CameraUtils.refreshCameras();
                Toast.makeText(this,"添加成功！", Toast.LENGTH_SHORT).show();
                ActivityUtils.returnToMainActivity(this);
            });
            queue.add(request);
        } catch (JSONException e) {
            Log.e("JSONException", e.toString());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The helper's destroy() runs before the activity's own teardown.
        wifiConfigByAp.destroy();
        super.onDestroy();
    }
}
