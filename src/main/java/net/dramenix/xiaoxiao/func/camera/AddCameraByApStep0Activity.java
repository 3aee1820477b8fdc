/*
 * First step of hotspot setup, which needs location and Wi-Fi state permissions before step 1 can
 * scan and join networks. It asks for them once on creation, and again whenever the search button
 * is pressed without them. The two request codes tell the result handler who asked. A grant after
 * a button press opens step 1 at once, while a grant from the creation-time request is only
 * recorded.
 */
package net.dramenix.xiaoxiao.func.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.util.ActivityUtils;

public class AddCameraByApStep0Activity extends AppCompatActivity {


    /**
     * The button opens step 1 only when every entry here is granted.
     */
    private static final String[] NEEDED_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE
    };

    private static final int PERMISSION_REQUEST_CODE_FROM_INIT = 0;

    private static final int PERMISSION_REQUEST_CODE_FROM_BUTTON = 1;

    Button btnSearchCamera;
    private boolean hasPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera_by_ap_first);

        btnSearchCamera = findViewById(R.id.btnSearchCamera);
        btnSearchCamera.setOnClickListener(v -> {
            // Checked afresh on every press, so a permission revoked in settings since creation is
            // asked for again.
            hasPermission = checkPermission();
            if(hasPermission){
                openStep1();
            }else{
                requestPermission(PERMISSION_REQUEST_CODE_FROM_BUTTON);
            }
        });

        initPermission();

        ActionBar actionBar = getSupportActionBar();
        if(actionBar==null){
            return;
        }

        ActivityUtils.customActionBarTitle(this, actionBar, "热点模式添加摄像头");
    }

    private void openStep1() {
        Intent intent = new Intent(this, AddCameraByApStep1Activity.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PERMISSION_REQUEST_CODE_FROM_INIT || requestCode == PERMISSION_REQUEST_CODE_FROM_BUTTON){
            // A cancelled request gives empty results, which count as not granted.
            boolean allGranted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                hasPermission = true;
                // A grant from the creation-time request does not open step 1; the user still has
                // to press the button.
                if(requestCode == PERMISSION_REQUEST_CODE_FROM_BUTTON){
                    openStep1();
                }
            } else {
                hasPermission = false;
                Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * 检查是否已获得所需权限
     */
    private boolean checkPermission() {
        // Returns false at the first permission not granted, so true means all four are held.
        for (String permission : NEEDED_PERMISSIONS) {
            boolean isGranted = ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            if (!isGranted) {
                return false;
            }
        }
        return true;
    }

    private void requestPermission(int requestCode) {
        ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, requestCode);
    }

    /**
     * Asks only when something is missing, so a screen opened with every permission held shows no
     * dialog.
     */
    private void initPermission(){
        hasPermission = checkPermission();
        if(!hasPermission){
            requestPermission(PERMISSION_REQUEST_CODE_FROM_INIT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }



}
