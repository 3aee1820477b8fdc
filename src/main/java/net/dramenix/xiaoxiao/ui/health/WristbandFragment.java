/*
 * Shows the health readings of the user's wristbands: a spinner picks a wristband, three cards
 * show its heart rate and its systolic and diastolic pressure against their normal ranges, and a
 * Gaode map shows either the phone's position or the chosen wristband's. Wristband data is fetched
 * through WristbandRequest on resume and comes back into handleWristbandResult, which refills the
 * list behind the spinner adapter and redraws the cards. While the fragment is started it holds a
 * WebSocket: the measure button sends an update request on it, and server messages become EventBus
 * events handled on the main thread, either refetching data or showing a toast. The wristband in
 * use is tracked by name in selectedName, which the SOS and fence buttons look up in the list.
 */
package net.dramenix.xiaoxiao.ui.health;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.MapView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Local;
import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.func.wristband.SmartFenceSettingActivity;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.request.WristbandRequest;
import net.dramenix.xiaoxiao.support.GaodeConfig;
import net.dramenix.xiaoxiao.support.PermissionCheck;
import net.dramenix.xiaoxiao.ui.common.WristbandMinMaxActivity;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WristbandFragment extends Fragment implements View.OnClickListener {

    private HealthViewModel healthViewModel;
    /**
     * The three reading cards, in the order heart rate, systolic pressure and diastolic pressure;
     * setup labels them and setupData fills in their values.
     */
    private ConstraintLayout mIncCard1, mIncCard2, mIncCard3;
    private Button btnMeasure;
    private Button mBtnAddNewWristband;
    private MapView mMapView;
    private ImageView mImagePerson;
    private ImageView mImageWatch;

    private Spinner spinWristbandList;
    private WristbandNameSpinAdapter spinAdapter;
    /**
     * Shared by reference with spinAdapter, so it is refilled in place with clear and addAll
     * rather than reassigned; a new list object would leave the spinner showing the old entries.
     */
    private List<WristbandDto> list = new ArrayList<>();
    /**
     * Name of the wristband shown in the cards. Lookups match it against wristband names, so with
     * two wristbands of the same name the first one in the list wins. It is empty when the spinner
     * reports nothing selected.
     */
    private String selectedName = "";
    /**
     * Recreated in each onStart and left null when Server gives no socket URI, so every use checks
     * it for null first.
     */
    private WebSocketClient client;
    /**
     * Has the same value as REQUEST_SET_MIN_MAX, but permission results and activity results
     * arrive through separate callbacks, so the two codes never meet.
     */
    private static final int PERMISSION_REQUEST_CODE_FROM_BUTTON = 1;
    private boolean hasPermissions = false;
    private LinearLayout data3Items;
    private TextView textMyWristband, textNoWristband;
    public static final int REQUEST_SET_MIN_MAX = 1;

    /**
     * Sets only each card's icon and Chinese label; the values and ranges come later from
     * setupData.
     */
    private void setup(ConstraintLayout layout1, ConstraintLayout layout2, ConstraintLayout layout3) {
        ((ImageView) (layout1.findViewById(R.id.card_icon))).setImageResource(R.drawable.health_ic_heart);
        ((TextView) (layout1.findViewById(R.id.name))).setText("心率");
        ((ImageView) (layout2.findViewById(R.id.card_icon))).setImageResource(R.drawable.health_ic_maibo);
        ((TextView) (layout2.findViewById(R.id.name))).setText("收缩压");
        ((ImageView) (layout3.findViewById(R.id.card_icon))).setImageResource(R.drawable.health_ic_xueya);
        ((TextView) (layout3.findViewById(R.id.name))).setText("舒张压");
    }

    /**
     * Writes one wristband's three readings into the cards, each beside its normal range, coloured
     * green inside the range and red outside it.
     */
    private void setupData(Wristband wristband, ConstraintLayout layout1, ConstraintLayout layout2, ConstraintLayout layout3) {
        // Stores the absolute value back into the wristband, so a negative reading is both shown
        // and range-checked as positive: -72 with a range of 60-100 becomes 72 and shows green.
        wristband.heartRate = Math.abs(wristband.heartRate);
        ((TextView) (layout1.findViewById(R.id.normal_value))).setText(String.format("正常值：%d-%d 次/分钟", wristband.heartRateMin, wristband.heartRateMax));
        TextView heart = layout1.findViewById(R.id.true_value);
        heart.setText(String.valueOf(wristband.heartRate));
        if (inRange(wristband.heartRate, wristband.heartRateMin, wristband.heartRateMax)) {
            heart.setTextColor(greenColor());
        } else {
            heart.setTextColor(redColor());
        }

        wristband.systolicPressure = Math.abs(wristband.systolicPressure);
        ((TextView) (layout2.findViewById(R.id.normal_value))).setText(String.format("正常值：%d-%d mmHg", wristband.systolicPressureMin,
                wristband.systolicPressureMax));
        TextView systolic = layout2.findViewById(R.id.true_value);
        systolic.setText(String.valueOf(wristband.systolicPressure));
        if (inRange(wristband.systolicPressure, wristband.systolicPressureMin, wristband.systolicPressureMax)) {
            systolic.setTextColor(greenColor());
        } else {
            systolic.setTextColor(redColor());
        }

        wristband.diastolicPressure = Math.abs(wristband.diastolicPressure);
        ((TextView) (layout3.findViewById(R.id.normal_value))).setText(String.format("正常值：%d-%d mmHg", wristband.diastolicPressureMin,
                wristband.diastolicPressureMax));
        TextView diastolic = layout3.findViewById(R.id.true_value);
        diastolic.setText(String.valueOf(wristband.diastolicPressure));
        if (inRange(wristband.diastolicPressure, wristband.diastolicPressureMin, wristband.diastolicPressureMax)) {
            diastolic.setTextColor(greenColor());
        } else {
            diastolic.setTextColor(redColor());
        }
    }

    /**
     * Read from resources with no theme, so the colour does not follow the current theme.
     */
    private int greenColor() {
        return getResources().getColor(R.color.wristband_in_bound, null);
    }

    private int redColor() {
        return getResources().getColor(R.color.wristband_out_bound, null);
    }

    /**
     * Both ends count as in range: with 60 and 100, both 60 and 100 are in, while 59 and 101 are
     * out. If min is greater than max, no value is in range.
     */
    private boolean inRange(int v, int min, int max) {
        return v >= min && v <= max;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        healthViewModel =
                new ViewModelProvider(this).get(HealthViewModel.class);
        View root = inflater.inflate(R.layout.fragment_health, container, false);
        healthViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
            }
        });

        mImagePerson = root.findViewById(R.id.image_person);
        mImageWatch = root.findViewById(R.id.image_watch);

        mIncCard1 = root.findViewById(R.id.inc_card_1);
        mIncCard2 = root.findViewById(R.id.inc_card_2);
        mIncCard3 = root.findViewById(R.id.inc_card_3);

        // Each card's normal-range text opens the range editor for that card's own measure type.
        initSetMinMax(mIncCard1, WristbandMinMaxActivity.TYPE_HEARTBEAT);
        initSetMinMax(mIncCard2, WristbandMinMaxActivity.TYPE_SBP);
        initSetMinMax(mIncCard3, WristbandMinMaxActivity.TYPE_DBP);

        data3Items = root.findViewById(R.id.heart_rate_blood_pressure);

        mBtnAddNewWristband = root.findViewById(R.id.btn_add_new_wristband);
        mBtnAddNewWristband.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WristbandAddActivity.class);
                startActivity(intent);
            }
        });

        btnMeasure = root.findViewById(R.id.btn_measure);
        btnMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap does nothing while the socket is absent or not open, and nothing when
                // the selected wristband lacks an id or a code.
                if (client != null && client.isOpen()) {
                    String message = buildMeasureMessage();
                    if (StringUtils.isNotEmpty(message)) {
                        client.send(message);
                    }
                }
            }
        });

        spinWristbandList = root.findViewById(R.id.spin_wristband_list);
        textMyWristband = root.findViewById(R.id.text_my_wristband);
        textNoWristband = root.findViewById(R.id.text_no_wristband);

        setup(mIncCard1, mIncCard2, mIncCard3);

        // 地图
        AMapOptions options = new AMapOptions();
        options.compassEnabled(true);
        options.logoPosition(0);
        options.zoomControlsEnabled(false);
        options.zoomGesturesEnabled(true);
        options.scaleControlsEnabled(true);
        options.scrollGesturesEnabled(true);
        // The map view is built in code with these options and placed in the the_map container.
        // Gaode map views need the host's lifecycle calls forwarded, which the onCreate call below
        // and the onResume, onPause, onDestroy and onSaveInstanceState overrides do.
        mMapView = new MapView(getContext(), options);

        LinearLayout layout = root.findViewById(R.id.the_map);
        layout.addView(mMapView);

        // Restores any saved map state; it comes before location, which reads the map.
        mMapView.onCreate(savedInstanceState);

        // Centres on the phone's position right away without checking permissions; the person
        // icon's handler below performs that check.
        location();

        // Raised after the map view is added, so the two icons stay drawn over the views added
        // earlier in their parent.
        mImagePerson.bringToFront();
        mImageWatch.bringToFront();

        // The adapter shares list, which stays empty until handleWristbandResult fills it.
        spinAdapter = new WristbandNameSpinAdapter(list);
        spinWristbandList.setAdapter(spinAdapter);
        spinWristbandList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A pick shows that wristband's readings, records its name in selectedName, and
                // then moves the map to that wristband.
                updateItemAt(position);
                mark();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With the name cleared, getSelectedIndex and getCurrentImei find no match, so the
                // SOS button then does nothing.
                selectedName = "";
            }
        });
        mImagePerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permissions are checked on every tap. If they are granted, the map recentres on
                // the phone; otherwise a request is made, and onRequestPermissionsResult finishes
                // the job.
                hasPermissions = PermissionCheck.checkPermission(getContext(), PermissionCheck.GAODE_NEEDED_PERMISSIONS);
                if (hasPermissions) {
                    location();
                } else {
                    requestPermissions(PermissionCheck.GAODE_NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE_FROM_BUTTON);
                }

            }
        });
        mImageWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mark();
            }
        });

        Button btnSosAlarm = root.findViewById(R.id.button_wristband_sos_alarm_setting);
        btnSosAlarm.setOnClickListener(this);
        Button btnIntelligenceFence = root.findViewById(R.id.button_wristband_intelligence_fence_setting);
        btnIntelligenceFence.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        // Both settings buttons act on the wristband named by selectedName.
        switch (v.getId()) {
            case R.id.button_wristband_sos_alarm_setting: {
                // The SOS screen opens only when the name matches a listed wristband; -1 means no
                // match, and the tap is ignored.
                int pos = getSelectedIndex();
                if (pos >= 0) {
                    WristbandDto wristbandDto = list.get(pos);
                    String imei = wristbandDto.wristband.code;
                    WristbandSosAlarmSettingActivity.startActivity(getActivity(), imei);
                }
                break;
            }
            case R.id.button_wristband_intelligence_fence_setting: {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Comes back as an empty string when no wristband matches, and the fence
                    // screen is opened with it regardless.
                    String imei = getCurrentImei();
                    SmartFenceSettingActivity.startActivity(activity, imei);
                }
                break;
            }
        }
    }

    /**
     * Hooks one card's normal-range text to WristbandMinMaxActivity, passing the selected
     * wristband as Gson JSON together with the measure type. With no wristband selected, the tap
     * does nothing. A changed range comes back through onActivityResult, which triggers a refetch.
     */
    private void initSetMinMax(ConstraintLayout cardLayout, int type) {
        TextView tv = cardLayout.findViewById(R.id.normal_value);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = spinWristbandList.getSelectedItem();
                if (obj instanceof WristbandDto) {
                    WristbandDto wristbandDto = (WristbandDto) obj;
                    Intent intent = new Intent(getContext(), WristbandMinMaxActivity.class);
                    intent.putExtra(WristbandMinMaxActivity.PARAM_WRISTBAND, MyGson.gson().toJson(wristbandDto.wristband));
                    intent.putExtra(WristbandMinMaxActivity.PARAM_TYPE, type);
                    startActivityForResult(intent, REQUEST_SET_MIN_MAX);
                }
            }
        });
    }

    /**
     * Builds the socket message that asks for a fresh measurement: with id 7 and code abc, it
     * holds cmd update-wristband-request and a data object with id "7" and code "abc", the id sent
     * as a string. It returns an empty string when nothing is selected, when either field is blank
     * or when building the JSON fails, and the measure button then sends nothing.
     */
    private String buildMeasureMessage() {
        Object obj = spinWristbandList.getSelectedItem();
        String imei = "", id = "";
        if (obj instanceof  WristbandDto) {
            WristbandDto wristbandDto = (WristbandDto) obj;
            id = String.valueOf(wristbandDto.wristband.id);
            imei = wristbandDto.wristband.code;
        }
        if (StringUtils.isBlank(id) || StringUtils.isBlank(imei)) {
            return "";
        }
        try {
            JSONObject whole = new JSONObject();
            JSONObject data = new JSONObject();

            whole.put("cmd", "update-wristband-request");

            data.put("id", id);
            data.put("code", imei);

            whole.put("data", data);

            return whole.toString();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return "";
    }

    /**
     * Moves the map to the selected wristband's position through GaodeConfig; it does nothing
     * without a selection or while getMap returns null.
     */
    private void mark() {
        Object obj = spinWristbandList.getSelectedItem();
        if (obj instanceof WristbandDto) {
            WristbandDto wristbandDto = (WristbandDto) obj;
            if (mMapView.getMap() != null) {
                GaodeConfig.locationWristband(wristbandDto, mMapView.getMap());
            }
        }
    }

    /**
     * One-off locate of the phone on the map, skipped while getMap returns null.
     */
    private void location() {
        if (mMapView.getMap() != null) {
            GaodeConfig.locationOnce(mMapView.getMap());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE_FROM_BUTTON) {
            // An interrupted request comes back with no results, and grants nothing.
            boolean granted = grantResults.length > 0;
            // A single denied permission fails the whole request.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                hasPermissions = true;
                location();
            } else {
                hasPermissions = false;
                Toast.makeText(getContext(), "获取权限失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each call makes a new WristbandRequest bound to this fragment. It runs on resume, on a
     * refresh event from the socket, and after the range editor reports a change.
     */
    public void refresh() {
        new WristbandRequest(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarded so the Gaode map view releases its resources along with the fragment.
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // The list is refetched every time the fragment returns to the foreground, so the cards
        // show current readings after the user comes back from another screen.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Receives the fetched wristbands; the argument must not be null. With none, the spinner,
     * measure button and readings are hidden and the no-wristband text is shown, while list keeps
     * its earlier entries. Otherwise list is replaced in place, the adapter is notified, and
     * doShowData redraws the cards.
     */
    public void handleWristbandResult(List<WristbandDto> receivedList) {
        if (receivedList.isEmpty()) {
            show(textMyWristband);
            hide(spinWristbandList);
            hide(btnMeasure);

            hide(data3Items);
            show(textNoWristband);
            show(mImagePerson);
        } else {
            hide(textMyWristband);
            show(spinWristbandList);
            show(btnMeasure);

            show(data3Items);
            hide(textNoWristband);
            list.clear();
            list.addAll(receivedList);
            spinAdapter.notifyDataSetChanged();
            doShowData();
            show(mImagePerson);
            mImageWatch.bringToFront();
            show(mImageWatch);

            mImageWatch.bringToFront();
        }
    }

    /**
     * Ignores positions that fall outside list.
     */
    private void updateItemAt(int pos) {
        if (pos < 0 || pos >= list.size()) {
            return;
        }
        setupData(list.get(pos));
    }

    /**
     * Redraws the cards after a refetch and keeps the previous wristband if its name is still
     * listed. For example, with selectedName B, the list [A, B] shows B, while the list [A, C]
     * shows A and changes selectedName to A.
     */
    private void doShowData() {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        if (StringUtils.isNotEmpty(selectedName)) {
            for (int i = 0; i < list.size(); i++) {
                if (StringUtils.equals(list.get(i).wristband.name, selectedName)) {
                    // The four-argument form leaves selectedName untouched, since it already
                    // matches this wristband.
                    setupData(list.get(i).wristband, mIncCard1, mIncCard2, mIncCard3);
                    return;
                }
            }
        }
        setupData(list.get(0));
    }

    /**
     * Position of the first wristband whose name equals selectedName, or -1 when none does.
     */
    private int getSelectedIndex() {
        for (int i = 0; i < list.size(); i++) {
            if (StringUtils.equals(list.get(i).wristband.name, selectedName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draws one wristband into the cards and makes it the selected one by recording its name.
     */
    private void setupData(WristbandDto wristbandDto) {
        setupData(wristbandDto.wristband, mIncCard1, mIncCard2, mIncCard3);
        selectedName = wristbandDto.wristband.name;
    }

    private void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    private void hide(View view) {
        // GONE rather than INVISIBLE, so a hidden view takes no space in the layout.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a changed range triggers a refetch; any other result leaves the cards as they are.
        if (requestCode == REQUEST_SET_MIN_MAX && resultCode == WristbandMinMaxActivity.RESULT_CHANGED) {
            refresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so this fragment gets no socket events while
        // it is stopped.
        EventBus.getDefault().register(this);
        Log.d("wristband", "start");

        // A new client is created on every start, and onStop closes it. Without a socket address
        // there is none.
        initWebsocket();
        if (client != null && (client.isClosed() || client.isClosing())) {
            client.connect();
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        Log.d("wristband", "stop");

        // Only an open socket is closed; the reference stays and is replaced on the next start.
        if (client != null && client.isOpen()) {
            client.close();
        }

        super.onStop();
    }

    /**
     * MAIN_ORDERED runs the handler on the main thread after the posting call returns, which lets
     * a socket message lead to UI work.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onWristbandRefreshEvent(WristbandRefreshEvent e) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onWristbandUpdateResponseEvent(WristbandUpdateResponseEvent e) {
        Toast.makeText(getContext(), "正常发送测量指令～", Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the locally stored access token as a header on the socket handshake.
     */
    private Map<String, String> getHttpsHeaders() {
        Map<String, String> map = new HashMap<>();
        map.put("access-token", Local.getAccessToken());
        return map;
    }

    private void postRefresh() {
        // Called from socket callbacks; this fragment handles the event in
        // onWristbandRefreshEvent.
        EventBus.getDefault().post(new WristbandRefreshEvent());
    }

    private void postUpdateSendOk() {
        EventBus.getDefault().post(new WristbandUpdateResponseEvent());
    }

    private void initWebsocket() {
        URI uri = Server.webSocketUri();
        if (uri == null) {
            Log.e("url", "url is null");
            client = null;
            return;
        }
        // The library runs these callbacks on its own thread, so they only log or post events and
        // never touch views.
        client = new WebSocketClient(uri, getHttpsHeaders()) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                Log.d("websocket-hand", handshake.toString());
            }

            @Override
            public void onMessage(final String message) {
                try {
                    JSONObject json = new JSONObject(message);
                    // A message without cmd, or one that is not JSON, throws and is only logged;
                    // commands not listed below are ignored.
                    String cmd = json.getString("cmd");
                    switch (cmd) {
                        case "refresh-wristband-data": {
                            postRefresh();
                            break;
                        }
                        case "update-wristband-response": {
                            postUpdateSendOk();
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // For example, a normal close started by the server with reason bye reads as "bye
                // --- 1000 --- true".
                String description = String.format("%s --- %d --- %b", reason, code, remote);
                Log.d("websocket", description);
            }

            @Override
            public void onError(Exception ex) {
                Log.d("websocket", ex.toString());
            }
        };
        client.connect();
    }

    /**
     * Returns the code of the first wristband named selectedName, or an empty string when none
     * matches.
     */
    private String getCurrentImei() {
        for (int i = 0; i < list.size(); i++) {
            WristbandDto wristbandDto = list.get(i);
            String wristbandName = wristbandDto.wristband.name;
            if (StringUtils.equals(wristbandName, selectedName)) {
                return wristbandDto.wristband.code;
            }
        }
        return "";
    }
}
