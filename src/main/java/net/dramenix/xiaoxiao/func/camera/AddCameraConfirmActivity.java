/*
 * Asks for a name for a camera whose gid arrives in the launching Intent. It saves the camera with
 * default credentials by posting JSON straight to the server's camera/save endpoint with Volley.
 * It builds its own JsonObjectRequest and adds the Access-Token header itself. It checks the
 * reply's code field before treating the save as done. The "no" button returns to the main
 * activity without saving.
 */
package net.dramenix.xiaoxiao.func.camera;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Local;
import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.model.Camera;
import net.dramenix.xiaoxiao.model.CameraWrapper;
import net.dramenix.xiaoxiao.ui.utils.CameraUtils;
import net.dramenix.xiaoxiao.util.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCameraConfirmActivity extends AppCompatActivity {

    RequestQueue queue;

    TextView textGid;
    EditText textDeviceName;
    Button buttonYes;
    Button buttonNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camara_confirm);

        Intent intent = getIntent();
        // Read once and captured by the "yes" listener. If the extra is absent, gid is null and
        // the label shows the text "null" through string concatenation.
        String gid = intent.getStringExtra("gid");

        textGid = findViewById(R.id.textGid);
        textDeviceName = findViewById(R.id.textDeviceName);
        buttonYes = findViewById(R.id.buttonYes);
        buttonNo = findViewById(R.id.buttonNo);

        queue = Volley.newRequestQueue(this);

        setTitle("指定设备名称");

        textGid.setText("当前选定摄像头 Gid: " + gid);
        textDeviceName.setHint("这里输入设备名称");
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the trimmed length, so a name of only spaces is refused like an empty one.
                int textLength = textDeviceName.getText().toString().trim().length();
                if  (textLength <= 0) {
                    textDeviceName.setHint("这里必须输入一个设备名称");
                    return;
                }
                // Re-reads and trims the same text that passed the length check, so the saved name
                // has no surrounding spaces.
                String deviceName = textDeviceName.getText().toString().trim();
                // The camera is always saved with fixed default credentials, since this screen has
                // no fields for them.
                addCamera(gid, deviceName, "admin", "123456");
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToMainActivity();
            }
        });

    }


    private void returnToMainActivity() {
        ActivityUtils.returnToMainActivity(this);
    }

    /**
     * Wraps the new Camera in a CameraWrapper, turns it into a JSONObject through a Gson string,
     * and posts it to Server.getUrl() followed by "/camera/save". A JSONException while building
     * the body is logged and no request is sent.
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

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Server.getUrl() + "/camera/save", json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The code is compared as a string, so both the number 200 and the text
                        // "200" count as success. A reply with no code field produces no message
                        // and keeps this screen open.
                        if (response.has("code")) {
                            String code = String.valueOf(response.get("code"));
                            if (code.equals("200")) {
                                CameraUtils.refreshCameras();
                                Toast.makeText(AddCameraConfirmActivity.this,"添加成功！", Toast.LENGTH_SHORT).show();
                                returnToMainActivity();
                                return;
                            } else {
                                // For any other code the server's message field is shown. If that
                                // field is missing, getString throws and the catch below shows the
                                // exception text instead.
                                Toast.makeText(AddCameraConfirmActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(AddCameraConfirmActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors are reported only by a toast, which leaves the form
                    // open for another try.
                    Toast.makeText(AddCameraConfirmActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new LinkedHashMap<>();
                    headers.put("Access-Token", Local.getAccessToken());
                    return headers;
                }
            };
            queue.add(request);
        } catch (JSONException e) {
            Log.e("JSONException", e.toString());
        }
    }

}
