/*
 * Lets the user add a camera by typing its gid, a name and optional credentials, then posts it to
 * the server. The button's listener calls the no-argument addCamera(), which validates the trimmed
 * fields and fills in default credentials where they were left blank. It then passes the values to
 * the four-argument overload, which builds the JSON body and queues a MyPostRequest on this
 * activity's Volley queue. Success refreshes the cameras and returns to the main activity.
 */
package net.dramenix.xiaoxiao.func.camera;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.model.Camera;
import net.dramenix.xiaoxiao.model.CameraWrapper;
import net.dramenix.xiaoxiao.service.CameraUrl;
import net.dramenix.xiaoxiao.service.MyPostRequest;
import net.dramenix.xiaoxiao.ui.utils.CameraUtils;
import net.dramenix.xiaoxiao.util.ActivityUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCameraByHandActivity extends AppCompatActivity {

    EditText editTextGid;
    EditText editTextUsername;
    EditText editTextPassword;
    EditText editTextDeviceName;
    Button btnOK;

    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera_by_hand);

        editTextGid = findViewById(R.id.editTextGid);
        editTextUsername = findViewById(R.id.editTextUsername);
        editTextPassword = findViewById(R.id.editTextPassword);
        editTextDeviceName = findViewById(R.id.editTextDeviceName);
        btnOK = findViewById(R.id.btnOK);

        // The listener and request queue are set up before the action bar check, so the form still
        // works when the method returns early.
        btnOK.setOnClickListener(view -> addCamera());

        queue = Volley.newRequestQueue(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        ActivityUtils.customActionBarTitle(this, actionBar, "手动方式添加摄像头");
    }

    /**
     * Each field getter returns the trimmed text, so a value of spaces only becomes empty and
     * counts as blank.
     */
    private String gid() {
        return editTextGid.getText().toString().trim();
    }

    private String username() {
        return editTextUsername.getText().toString().trim();
    }

    private String password() {
        return editTextPassword.getText().toString().trim();
    }

    private String deviceName() {
        return editTextDeviceName.getText().toString().trim();
    }

    /**
     * Username and password fall back to fixed defaults when blank. A blank gid or device name
     * instead stops the save with a hint on that field. The gid is checked first, so when both are
     * blank only the gid hint is set on that tap.
     */
    private void addCamera() {
        String username = username();
        if (StringUtils.isBlank(username)) {
            username = "admin";
        }
        String password = password();
        if (StringUtils.isBlank(password)) {
            password = "123456";
        }

        String gid = gid();
        if (StringUtils.isBlank(gid)) {
            editTextGid.setHint("设备编码不能为空");
            return;
        }

        String deviceName = deviceName();
        if (StringUtils.isBlank(deviceName)) {
            editTextDeviceName.setHint("这里不能为空");
            return;
        }

        addCamera(gid, deviceName, username, password);
    }

    /**
     * Builds the body by serialising a CameraWrapper around the new Camera with Gson and parsing
     * that string into a JSONObject. A JSONException is only logged and no request is queued. The
     * success callback refreshes the camera list, shows a toast and goes back to the main
     * activity.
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
            MyPostRequest request = new MyPostRequest(this, true, CameraUrl.save(), json, response -> {
                CameraUtils.refreshCameras();
                Toast.makeText(this,"添加成功！", Toast.LENGTH_SHORT).show();
                returnToMainActivity();
            });
            queue.add(request);
        } catch (JSONException e) {
            Log.e("JSONException", e.toString());
        }
    }

    private void returnToMainActivity() {
        ActivityUtils.returnToMainActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes this screen. Every other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
