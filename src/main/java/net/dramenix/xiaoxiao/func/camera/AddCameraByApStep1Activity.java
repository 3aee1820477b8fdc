/*
 * Second step of hotspot setup: it scans Wi-Fi, lists only networks whose SSID CameraApUtils maps
 * to a non-blank gid, and joins the open network of the camera that is tapped. One
 * BroadcastReceiver, registered in onCreate and unregistered in onDestroy, handles two kinds of
 * broadcast. Scan results refresh the list, and network-state changes open step 2 once the Wi-Fi
 * SSID contains the selected gid. Scans start through wifiHandler half a second after prepareScan,
 * and tapping the progress bar scans again. Joining needs location and Wi-Fi state permissions,
 * which are requested on the first tap if missing.
 */
package net.dramenix.xiaoxiao.func.camera;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.adapter.CameraListAdapter;
import net.dramenix.xiaoxiao.model.CameraSsidGid;
import net.dramenix.xiaoxiao.util.ActivityUtils;
import net.dramenix.xiaoxiao.util.CameraApUtils;

import org.apache.commons.lang3.StringUtils;

public class AddCameraByApStep1Activity extends AppCompatActivity {

    Gson gson = new Gson();

    /**
     * The adapter's backing list; it is refilled in place and never replaced.
     */
    List<CameraSsidGid> cameraList;
    CameraListAdapter cameraListAdapter;
    ListView listCamera;

    /**
     * Set on tap and read by the receiver; it stays null until a camera is tapped, so
     * network-state broadcasts do not open step 2 before then.
     */
    CameraSsidGid selectedCameraSsidGid;

    /**
     * Message code for wifiHandler that triggers one startScan call.
     */
    private static final int WIFI_SCAN = 1;

    WifiManager wifiManager;
    Handler wifiHandler;
    BroadcastReceiver wifiScanReceiver;
    IntentFilter intentFilter;
    TextView textSearching;

    private static final String SEARCHING_FINISH = "正在搜索......";
    private static final String SEARCHING_START = "正在搜索...";

    ProgressBar progressBarAp;

    private static final String[] NEEDED_PERMISSIONS = {
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    boolean hasPermission = false;
    private static final int PERMISSION_REQUEST_CODE_FROM_LINK_TO_CAMERA_AP = 48;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera_by_ap_second);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar==null){
            return;
        }
        ActivityUtils.customActionBarTitle(this, actionBar, "热点模式添加摄像头");

        textSearching = findViewById(R.id.searching);

        progressBarAp = findViewById(R.id.progressBarAp);

        cameraList = new ArrayList<>();
        listCamera = findViewById(R.id.listCamera);
        cameraListAdapter = new CameraListAdapter(this, cameraList);
        listCamera.setAdapter(cameraListAdapter);

        listCamera.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCameraSsidGid = (CameraSsidGid) parent.getItemAtPosition(position);
                linkToCameraAp();
            }
        });

        wifiManager = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        wifiHandler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what){

                    case WIFI_SCAN:
                        // A false return means the scan request was refused; the list is still
                        // refreshed from the last cached results.
                        if(!wifiManager.startScan()){
                            scanFailure();
                        }

                        break;

                }
            }
        };

        wifiScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
                    scanSuccess();
                }
                else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
                {
                    Log.e("wifi", intent.toString());
                    // Runs on every Wi-Fi state change, including those caused by the join in
                    // linkToCameraApAfterGetPermission; step 2 opens once one of them shows the
                    // selected camera's network.
                    if(selectedCameraSsidGid!=null){
                         if (checkNetworkIsConnectToCamera(AddCameraByApStep1Activity.this, selectedCameraSsidGid.getGid())) {
                             openStep2();
                         }
                    }
                }
            }
        };

        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        registerReceiver(wifiScanReceiver, intentFilter);

        // Shows the results the system has already cached, before the first new scan finishes.
        updateScanResult(wifiManager.getScanResults());

        progressBarAp.setOnClickListener(v -> {
            prepareScan();
        });

        prepareScan();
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

    private void prepareScan()
    {
        // Each call queues its own scan message, so repeated taps within 500 ms lead to several
        // startScan calls.
        wifiHandler.sendEmptyMessageDelayed(WIFI_SCAN, 500);
        textSearching.setText(SEARCHING_START);
    }

    private void unReg()
    {
        unregisterReceiver(wifiScanReceiver);
    }

    /**
     * Finishing here means Back from step 2 does not return to this list. Once finishing, later
     * network-state broadcasts open no second step 2.
     */
    private void openStep2() {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, AddCameraByApStep2Activity.class);
        intent.putExtra("gid", selectedCameraSsidGid.getGid());
        intent.putExtra("cameraSsid", selectedCameraSsidGid.getSsid());
        startActivity(intent);
        finish();
    }

    private void linkToCameraAp() {
        // Re-checked on each tap; if a permission is missing, the request result carries on the
        // join for the same selected camera.
        hasPermission = checkPermissionForLinkToCameraAp();
        if (!hasPermission) {
            requestPermission(PERMISSION_REQUEST_CODE_FROM_LINK_TO_CAMERA_AP);
        } else {
            linkToCameraApAfterGetPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PERMISSION_REQUEST_CODE_FROM_LINK_TO_CAMERA_AP){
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
                linkToCameraApAfterGetPermission();
            } else {
                hasPermission = false;
                Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean checkPermissionForLinkToCameraAp() {
        for (String permission : NEEDED_PERMISSIONS) {
            boolean isGranted = ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            if (!isGranted) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请所需权限.
     */
    private void requestPermission(int requestCode) {
        ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, requestCode);
    }

    /**
     * Takes one of two paths. If the current Wi-Fi SSID already contains the camera SSID, it opens
     * step 2 at once when the gid also matches. Otherwise it adds an open-network config for the
     * SSID and switches Wi-Fi to the matching saved entry, and the receiver opens step 2 when the
     * network-state change arrives. getSSID reports the name wrapped in quotes, so the checks use
     * contains or compare against the quoted form.
     */
    private void linkToCameraApAfterGetPermission() {

        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = mWifiManager.getConnectionInfo();
        String ssid = null;

        if (selectedCameraSsidGid != null && info != null && info.getSSID().contains(selectedCameraSsidGid.getSsid())) {
            if (checkNetworkIsConnectToCamera(this, selectedCameraSsidGid.getGid())) {
                openStep2();
            }
        } else {
            ssid = selectedCameraSsidGid.getSsid();
            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = "\"" + ssid + "\"";
            // An open network with no password.
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            // The returned network id is not used; the network is found again by SSID in the
            // configured list below.
            mWifiManager.addNetwork(conf);

            List<WifiConfiguration> wifiConfigList = null;
            // getConfiguredNetworks needs these permissions, so without them the method stops
            // after adding the network.
            if (checkSelfPermission(NEEDED_PERMISSIONS[0]) == PackageManager.PERMISSION_DENIED
                    || checkSelfPermission(NEEDED_PERMISSIONS[1]) == PackageManager.PERMISSION_DENIED) {
                return;
            }
            wifiConfigList = mWifiManager.getConfiguredNetworks();
            // Null when the list can't be had, e.g. with Wi-Fi off on older Android; nothing is joined.
            if (wifiConfigList == null) {
                return;
            }

            // switch to the first configured network matching the camera's quoted SSID
            for (WifiConfiguration wifiConfig : wifiConfigList) {
                if (wifiConfig.SSID != null && wifiConfig.SSID.equals("\"" + ssid + "\"")) {
                    // Disconnect, enable this network with the others disabled, then reconnect, so
                    // that the device moves to the camera's network instead of staying on the
                    // current one.
                    mWifiManager.disconnect();
                    mWifiManager.enableNetwork(wifiConfig.networkId, true);
                    mWifiManager.reconnect();
                    break;
                }
            }
        }
    }

    /**
     * Success and failure both read the cached results, so after a refused scan the list may show
     * results from an earlier scan.
     */
    private void scanSuccess(){
        updateScanResult(wifiManager.getScanResults());
        textSearching.setText(SEARCHING_FINISH);
    }

    private void scanFailure(){
        updateScanResult(wifiManager.getScanResults());
        textSearching.setText(SEARCHING_FINISH);
    }

    /**
     * Replaces the list contents and notifies the adapter; an empty scan leaves an empty list.
     */
    private void updateScanResult(List<ScanResult> results){
        cameraList.clear();
        List<CameraSsidGid> ssidList = getResultSSID(results);
        cameraList.addAll(ssidList);
        cameraListAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps only results whose SSID and derived gid are both non-blank, pairing them in a
     * CameraSsidGid. The order follows the scan results and duplicates are kept.
     */
    private List<CameraSsidGid> getResultSSID(List<ScanResult> wifiList){
        List<CameraSsidGid> cameraSSIDList = new ArrayList<>(wifiList.size());
        String ssid;
        String gid;
        for(ScanResult result: wifiList){
            ssid = result.SSID;
            gid = CameraApUtils.getGid(ssid);
            if(StringUtils.isNotBlank(ssid) && StringUtils.isNotBlank(gid)){
                cameraSSIDList.add(new CameraSsidGid(ssid, gid));
            }
        }
        return cameraSSIDList;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unReg();
        super.onDestroy();
    }

    /**
     * Returns true only when the active network is connected and the current Wi-Fi SSID is
     * non-blank and contains gid. An active network of any type passes the first check, and the
     * SSID then decides. For example, a reported SSID of "\"CAM-abc\"" with gid "abc" matches,
     * while no active network returns false before the SSID is read.
     */
    public static boolean checkNetworkIsConnectToCamera(Context context, String gid) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifi.getConnectionInfo();
            String targetSSID = wifiinfo.getSSID();
            Log.d("wifi", "ssid -- " + wifiinfo.getSSID());
            if (StringUtils.isNotBlank(targetSSID) && targetSSID.contains(gid)) {
                return true;
            }
        }
        return false;
    }



}
