/*
 * Collects the Wi-Fi name and password a camera should join and hands them to
 * AddCameraThirdActivity. On creation it checks for location permission and requests it if needed,
 * then fills a spinner with SSIDs from the Wi-Fi manager's last cached scan. Pressing refresh
 * waits one second through a Handler, registers a receiver and starts a new scan; the receiver
 * reloads the same adapter when results arrive. Picking an SSID copies it into the editable SSID
 * field, and that text, with the password, goes into the next screen's intent.
 */
package net.dramenix.xiaoxiao.func.camera;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.util.ActivityUtils;

public class AddCameraSecondActivity extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to
     * requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String NEEDED_PERMISSIONS[] = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Set from checkPermission in onCreate and updated when the user answers the permission
     * request.
     */
    private boolean hasPermission;

    Button btnNext;
    EditText textSSID;
    EditText textPassword;
    WifiManager wifiManager;
    List<String> listSSID = new ArrayList<>();
    Spinner spinnerSSID;
    ArrayAdapter<String> arrayAdapter;
    BroadcastReceiver wifiScanReceiver;
    Button btnRefreshWifi;
    /**
     * True once scan() has registered wifiScanReceiver, so onDestroy unregisters only a receiver
     * that was registered.
     */
    boolean receiverRegistered;
    /**
     * Message code the refresh button posts to the Handler built in onCreate.
     */
    private static final int WIFI_SCAN = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Starts true and drops to false at the first denied permission; an empty
                // grantResults array leaves it true.
                boolean permissionGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                        break;
                    }
                }
                if (permissionGranted) {
                    hasPermission = true;
                } else {
                    hasPermission = false;
                    Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * Returns true only when every permission in NEEDED_PERMISSIONS is already granted; the first
     * missing one returns false at once.
     */
    private boolean checkPermission() {
        for (String p : NEEDED_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera_second);

        // The request is asynchronous: onCreate carries on, and the answer arrives later in
        // onRequestPermissionsResult.
        hasPermission = checkPermission();
        if (!hasPermission) {
            requestPermission();
        }

        btnNext = findViewById(R.id.btnNextInSecondActivity);
        // The listener reads textSSID and textPassword only when clicked, so assigning them on the
        // lines below is in time. The extras keys ssid and password are the ones
        // AddCameraThirdActivity reads.
        btnNext.setOnClickListener(view -> {
            Intent i = new Intent(this, AddCameraThirdActivity.class);
            i.putExtra("ssid", textSSID.getText().toString());
            i.putExtra("password", textPassword.getText().toString());
            startActivity(i);
        });

        textSSID = findViewById(R.id.textSSID);
        textPassword = findViewById(R.id.textPassword);
        spinnerSSID = findViewById(R.id.spinnerSSID);

        wifiScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    scanSuccess();
                }
            }
        };
        wifiManager = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getScanResults returns the results the system already holds without starting a scan, so
        // the first list may be old or empty until refresh is pressed.
        List<ScanResult> scanResults = wifiManager.getScanResults();
        List<String> ssids = getResultSSID(scanResults);
        arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, ssids);

        // Created on the main thread, so scan() and the receiver registration run there when the
        // delayed message is handled.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == WIFI_SCAN) {
                    scan();
                }
            }
        };

        spinnerSSID.setAdapter(arrayAdapter);
        spinnerSSID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedItem = (String)adapterView.getItemAtPosition(i);
                // Overwrites whatever the user typed; the field stays editable for networks that
                // are not listed.
                textSSID.setText(selectedItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        btnRefreshWifi = findViewById(R.id.btnRefreshWifi);
        btnRefreshWifi.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press queues another scan one second later, so two quick presses run scan()
                // twice.
                handler.sendEmptyMessageDelayed(AddCameraSecondActivity.WIFI_SCAN, 1000);
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        ActivityUtils.customActionBarTitle(this, actionBar, "声波模式添加摄像头");
    }

    /**
     * Registers the receiver before startScan so a results broadcast is not missed. When startScan
     * returns false, the cached results are shown at once through scanFailure.
     */
    private void scan() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiScanReceiver, intentFilter);
        receiverRegistered = true;
        boolean success = wifiManager.startScan();
        if (!success) {
            scanFailure();
        }
    }

    private void scanSuccess() {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        // clear and addAll change the list the adapter was built with; ArrayAdapter notifies the
        // spinner of the change by default.
        arrayAdapter.clear();
        arrayAdapter.addAll(getResultSSID(scanResults));
    }

    private void scanFailure() {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        arrayAdapter.clear();
        arrayAdapter.addAll(getResultSSID(scanResults));
    }

    /**
     * Keeps scan order and every entry, so an SSID seen from several access points appears several
     * times, and a hidden network gives an empty string.
     */
    private List<String> getResultSSID(List<ScanResult> scanResults) {
        List<String> ret = new ArrayList<>(scanResults.size());
        for (ScanResult r : scanResults) {
            ret.add(r.SSID);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        // Each refresh registers the receiver; one unregister removes it, if a refresh ever ran.
        if (receiverRegistered) {
            unregisterReceiver(wifiScanReceiver);
        }
        super.onDestroy();
    }

    static {
        // Runs once when the class is first loaded; if the native library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the activity cannot start.
        System.loadLibrary("voiceRecog");
    }
}
