/*
 * Lists the Wi-Fi networks reported by a WifiConfigByAp helper and lets the user pick one to
 * continue to step 3. onCreate reads gid from the launching Intent, builds the list view over the
 * shared wifiList, registers a callback that refills that list from each reply, then starts the
 * helper. Tapping a row passes gid and the chosen SSID on to AddCameraByApStep3Activity. onDestroy
 * calls destroy() on the helper.
 */
package net.dramenix.xiaoxiao.func.camera;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;

import com.zenratro.app.utils._TLV_V_WifiSearchResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.adapter.WifiListAdapter;
import net.dramenix.xiaoxiao.external.WifiConfigByAp;
import net.dramenix.xiaoxiao.util.ActivityUtils;

public class AddCameraByApStep2Activity extends AppCompatActivity {

    /**
     * Created in onCreate and used until onDestroy calls destroy() on it.
     */
    WifiConfigByAp wifiConfigByAp;
    Gson gson = new Gson();

    /**
     * Backing list shared with wifiListAdapter. It is changed in place, so the adapter sees each
     * refill without being given a new list.
     */
    List<String> wifiList;

    WifiListAdapter wifiListAdapter;

    ListView listWifi;
    TextView textDebug;
    LinearLayout debugLayout;

    String gid;
    String cameraSsid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera_by_ap_third);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            // Without an action bar the method returns here, before any views, listeners or the
            // helper are set up.
            return;
        }
        ActivityUtils.customActionBarTitle(this, actionBar, "热点模式添加摄像头");


        Intent intent = getIntent();
        gid = intent.getStringExtra("gid");
        cameraSsid = intent.getStringExtra("cameraSsid");

        listWifi = findViewById(R.id.listWifi);
        textDebug = findViewById(R.id.textDebug);
        debugLayout = findViewById(R.id.debugLayout);
        // A tap asks the helper to resend the Wi-Fi request and records that in textDebug. The
        // null check matters because this listener is set before the helper is created further
        // down.
        debugLayout.setOnClickListener(v -> {
            if (wifiConfigByAp != null) {
                wifiConfigByAp.sendWifiRequest();
                textDebug.setText("wifiConfigByAp.sendWifiRequest()");
            }
        });

        wifiList = new ArrayList<>();
        wifiListAdapter = new WifiListAdapter(this, wifiList);
        listWifi.setAdapter(wifiListAdapter);
        listWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row item is cast to String, which relies on the adapter handing back the
                // SSID strings it holds from wifiList.
                String ssid = (String) adapterView.getItemAtPosition(i);
                openStep3(ssid);
            }
        });

        wifiConfigByAp = new WifiConfigByAp(this);

        wifiConfigByAp.setGid(gid);
        // Each reply is dumped as JSON into textDebug, then wifiList is cleared and refilled with
        // one SSID per entry, in reply order. A reply with three networks leaves exactly three
        // rows, and an empty reply empties the list. notifyDataSetChanged must follow the refill
        // or the ListView keeps drawing the old rows.
        wifiConfigByAp.setOnDataReturn(new Consumer<List<_TLV_V_WifiSearchResponse._TLV_V_WifiInfo>>() {
            @Override
            public void accept(List<_TLV_V_WifiSearchResponse._TLV_V_WifiInfo> response) {
                textDebug.setText(gson.toJson(response));
                wifiList.clear();
                for (int i = 0; i < response.size(); i++) {
                    wifiList.add(response.get(i).ssid);
                }
                Log.d("zzz", "wifiList.length: " + wifiList.size());
                wifiListAdapter.notifyDataSetChanged();
            }
        });


        // The debug area is hidden once everything is wired, so textDebug still receives text but
        // is not shown.
        debugLayout.setVisibility(View.INVISIBLE);

        wifiConfigByAp.start(true);
    }


    /**
     * Passes the gid received from the previous screen and the tapped SSID as the "gid" and "ssid"
     * extras that step 3 reads.
     */
    private void openStep3(String ssid) {
        Intent intent = new Intent(this, AddCameraByApStep3Activity.class);
        intent.putExtra("gid", gid);
        intent.putExtra("ssid", ssid);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        wifiConfigByAp.destroy();
        super.onDestroy();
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
