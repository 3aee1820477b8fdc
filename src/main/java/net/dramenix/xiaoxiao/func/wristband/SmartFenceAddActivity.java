/*
 * Lets the user place a new circular fence on an AMap and submit it to the server. The fence
 * circle follows the camera target: camera moves redraw it with WristbandFenceCircleOptions, and
 * when a move ends the target is reverse-geocoded into the address label and shown as coordinates.
 * Picking a radius in the spinner redraws the circle and zooms the camera to fit it, and the first
 * pick centres on the LatLng passed in the Intent. Pressing OK sends a WristbandFenceSetRequest as
 * JSON, and on success posts a SmartFenceUpdateEvent on EventBus and finishes.
 */
package net.dramenix.xiaoxiao.func.wristband;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.Locale;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.ui.health.WristbandFenceCircleOptions;
import net.dramenix.xiaoxiao.ui.health.WristbandFenceStaticData;
import net.dramenix.xiaoxiao.util.ActivityUtils;
import net.dramenix.xiaoxiao.util.ApiCallback;
import net.dramenix.xiaoxiao.util.OkHttpRequestUtils;
import net.dramenix.xiaoxiao.util.Post;
import net.dramenix.xiaoxiao.util.Show;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class SmartFenceAddActivity extends AppCompatActivity
        implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    private static final String TAG = "FenceAdd";

    private static final String INTENT_PARAMETER_IMEI = "INTENT_PARAMETER_IMEI";
    private static final String INTENT_PARAMETER_LAT = "INTENT_PARAMETER_LAT";
    private static final String INTENT_PARAMETER_LNG = "INTENT_PARAMETER_LNG";
    /**
     * Boxed copy of FENCE_RADIUS so the ArrayAdapter can hold it; spinner positions index straight
     * into this array, and the chosen entry is the radius that gets submitted.
     */
    private static final Integer[] radiusOptions = Arrays.stream(WristbandFenceStaticData.FENCE_RADIUS).boxed().toArray(Integer[]::new);


    /**
     * circle and circleCenter are assigned only in doDrawCircle; overlays leave the map through
     * aMap.clear(), which does not reset these references.
     */
    private Circle circle;
    private Circle circleCenter;


    /**
     * Starting centre built from the Intent extras; only the first spinner selection uses it.
     */
    LatLng firstLatLng;

    MapView mMapView;
    AMap aMap;
    TextView textViewMapLocation;
    TextView textViewMapLatLng;
    EditText editTextName;
    Spinner spinnerRadius;
    Button buttonOk;
    String theImei;
    GeocodeSearch geocoderSearch;
    /**
     * -1 means no radius chosen yet; doDrawCircle and both relocateCamera methods return early
     * while it is negative.
     */
    int radiusIndex = -1;

    /**
     * True until the first spinner selection, which centres on firstLatLng instead of the camera
     * target.
     */
    boolean first = true;

    /**
     * The extras written here are read back in onCreate under the same keys.
     */
    public static void startActivity(
            final Activity activity,
            final String theImei,
            final double lat,
            final double lng
    ) {
        final Intent intent = new Intent(activity, SmartFenceAddActivity.class);
        intent.putExtra(INTENT_PARAMETER_IMEI, theImei);
        intent.putExtra(INTENT_PARAMETER_LAT, lat);
        intent.putExtra(INTENT_PARAMETER_LNG, lng);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_fence_add);
        theImei = getIntent().getStringExtra(INTENT_PARAMETER_IMEI);
        // If the extras are missing, 160 and 40 are used as longitude and latitude.
        double lng = getIntent().getDoubleExtra(INTENT_PARAMETER_LNG, 160);
        double lat = getIntent().getDoubleExtra(INTENT_PARAMETER_LAT, 40);
        ActivityUtils.customActionBarTitle(this, getSupportActionBar(), "添加新智能围栏");
        mMapView = findViewById(R.id.map);
        // MapView needs the activity lifecycle forwarded to it; onResume, onPause,
        // onSaveInstanceState and onDestroy below do the same.
        mMapView.onCreate(savedInstanceState);
        // aMap is null on a fresh instance, so this block fetches the map and hides the scale and
        // zoom controls.
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.getUiSettings().setScaleControlsEnabled(false);
            aMap.getUiSettings().setZoomControlsEnabled(false);
        }
        textViewMapLocation = findViewById(R.id.map_position);
        textViewMapLatLng = findViewById(R.id.map_lng_lat);
        editTextName = findViewById(R.id.editTextName);
        spinnerRadius = findViewById(R.id.spinner);
        buttonOk = findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(this);
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this,
                android.R.layout.simple_spinner_item,
                radiusOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRadius.setAdapter(adapter);
        spinnerRadius.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(TAG, "===onItemSelected===");
                // The position maps straight into radiusOptions; clearing the map first removes
                // the circles drawn for the previous radius.
                radiusIndex = position;
                if (radiusIndex >= 0) {
                    aMap.clear();
                    // On the first selection the camera has not yet been moved to the Intent
                    // location, so the circle is drawn at firstLatLng and the camera is fitted
                    // around that point; later selections keep the current camera target.
                    if (first) {
                        doDrawCircle(firstLatLng);
                        first = false;
                        relocateCamera(firstLatLng);
                    } else {
                        drawCircle(aMap.getCameraPosition());
                        relocateCamera();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.d(TAG, "===onNothingSelected===");
                aMap.clear();
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                Log.d(TAG, "===onCameraChange===");
                drawCircle(cameraPosition);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                Log.d(TAG, "===onCameraChangeFinish===");
                aMap.clear();
                drawCircle(cameraPosition);
                LatLng latLng = cameraPosition.target;
                LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
                // 100 is the search radius of the reverse-geocode query; the answer arrives
                // asynchronously in onRegeocodeSearched.
                RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(regeocodeQuery);
                updateLatLng(cameraPosition);
            }
        });
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        firstLatLng = new LatLng(lat, lng);
        Log.d(TAG, "===onCreateFinish===");
    }

    private void drawCircle(CameraPosition cameraPosition) {
        doDrawCircle(cameraPosition.target);
    }

    private void doDrawCircle(LatLng latLng) {
        // With no radius chosen nothing is drawn, so camera moves before the first spinner
        // selection leave the map without a fence.
        if (radiusIndex < 0) return;
        final double radius = getRadius(radiusIndex);
        // Two overlays are added at the same point: the fence disc sized by the radius and a
        // second circle from WristbandFenceCircleOptions.target.
        circle = aMap.addCircle(WristbandFenceCircleOptions.radiusBased(latLng, radius));
        circleCenter = aMap.addCircle(WristbandFenceCircleOptions.target(latLng));
    }

    private void updateLatLng(CameraPosition cameraPosition) {
        LatLng latLng = cameraPosition.target;
        // Longitude comes first, with eight decimals and the decimal separator fixed by
        // Locale.CHINA; for example a longitude of 116.39748 is shown as 116.39748000.
        String latLngStr = String.format(Locale.CHINA, "经度: %.8f, 纬度: %.8f", latLng.longitude, latLng.latitude);
        textViewMapLatLng.setText(latLngStr);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only result code 1000 updates the address; any other code leaves the previous text,
        // which is also what is submitted as the neighbour.
        if (rCode == 1000) {
            final String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
            textViewMapLocation.setText(address);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ok:
                final String theFenceName = editTextName.getText().toString();
                // isBlank rejects null, empty and whitespace-only names such as "  ", and the
                // request is not sent.
                if (StringUtils.isBlank(theFenceName)) {
                    Show.show(this, "请填写该围栏的名称！");
                    return;
                }
                // The neighbour is whatever the address label shows when OK is pressed, which may
                // be the address from an earlier reverse-geocode if the latest one has not
                // returned.
                final String theNeighbour = textViewMapLocation.getText().toString();
                final CameraPosition cameraPosition = aMap.getCameraPosition();
                // The centre is the current camera target rather than firstLatLng, and the radius
                // is the spinner's entry in radiusOptions.
                requestAddFence(theFenceName, theNeighbour, cameraPosition.target.longitude, cameraPosition.target.latitude, radiusOptions[radiusIndex]);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        Log.d(TAG, "===onDestroy===");
    }


    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        Log.d(TAG, "===onResume===");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        Log.d(TAG, "===onPause===");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "===onStop===");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    private void requestAddFence(
            final String theFenceName,
            final String theNeighbour,
            final double theLng,
            final double theLat,
            final int theRadius
    ) {
        final WristbandFenceSetRequest theRequest = WristbandFenceSetRequest.create(
                theImei,
                theFenceName,
                theLng,
                theLat,
                theRadius,
                theNeighbour
        );
        // The body is the request object serialised by MyGson, and the reply is handled by
        // requestAddFenceCallback.
        OkHttpRequestUtils.request("/wristband/fence/set", MyGson.gson().toJson(theRequest), requestAddFenceCallback);
    }

    private void showSync(final String msg) {
        // The callback below shows all its messages through this wrapper, which hands the Show
        // call to Post.main.
        Post.main(() -> {
            Show.show(this, msg);
        });
    }

    private void finishThisActivity() {
        finish();
    }

    /**
     * Positions outside the array fall back to the first option; for example -1 gives
     * radiusOptions[0].
     */
    private int getRadius(final int pos) {
        if (pos < 0 || pos >= radiusOptions.length) {
            return radiusOptions[0];
        }
        return radiusOptions[pos];
    }

    private void relocateCamera() {
        if (radiusIndex < 0 || radiusIndex > radiusOptions.length) return;
        CameraPosition cameraPosition = aMap.getCameraPosition();
        LatLng latLng = cameraPosition.target;
        // The returned value is added to and subtracted from both latitude and longitude, giving a
        // square box centred on the target; newLatLngBounds with 0 padding then animates the zoom
        // so the box fills the map.
        final double lngLatLength = WristbandFenceStaticData.boundRadiusInLatlngByRadius(getRadius(radiusIndex));
        LatLng leftBottom = new LatLng(latLng.latitude - lngLatLength, latLng.longitude - lngLatLength);
        LatLng rightTop = new LatLng(latLng.latitude + lngLatLength, latLng.longitude + lngLatLength);
        final LatLngBounds latLngBounds = LatLngBounds.builder().include(latLng).include(leftBottom).include(rightTop).build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 0);
        aMap.animateCamera(cameraUpdate);
    }

    /**
     * Fits the camera the same way as relocateCamera(), but around a given point instead of the
     * current camera target.
     */
    private void relocateCamera(LatLng latLng) {
        if (radiusIndex < 0 || radiusIndex > radiusOptions.length) return;
        final double lngLatLength = WristbandFenceStaticData.boundRadiusInLatlngByRadius(getRadius(radiusIndex));
        LatLng leftBottom = new LatLng(latLng.latitude - lngLatLength, latLng.longitude - lngLatLength);
        LatLng rightTop = new LatLng(latLng.latitude + lngLatLength, latLng.longitude + lngLatLength);
        final LatLngBounds latLngBounds = LatLngBounds.builder().include(latLng).include(leftBottom).include(rightTop).build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 0);
        aMap.animateCamera(cameraUpdate);
    }

    /**
     * On success the callback shows a confirmation, posts a SmartFenceUpdateEvent to EventBus
     * subscribers and then closes this screen.
     */
    private ApiCallback requestAddFenceCallback = new ApiCallback() {
        @Override
        public void show(String s) {
            SmartFenceAddActivity.this.showSync(s);
        }

        @Override
        protected void onResponseSuccess(JsonElement jsonElement) {
            try {
                SmartFenceAddActivity.this.showSync("围栏添加成功！");
                EventBus.getDefault().post(new SmartFenceUpdateEvent());
                SmartFenceAddActivity.this.finishThisActivity();
            } catch (IllegalStateException e) {
                Log.d(TAG, e.toString());
                SmartFenceAddActivity.this.showSync("获取数据错误！");
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(final MenuItem optionsItem) {
        final int itemId = optionsItem.getItemId();
        switch (itemId) {
            // The action-bar home button closes the screen without submitting anything.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(optionsItem);
        }
    }

    /**
     * The request body for the fence set call: theImei, the fence name, the centre longitude and
     * latitude, the radius taken from radiusOptions, and the address text stored as neighbour.
     */
    static class WristbandFenceSetRequest {
        String imei;
        String name;
        double lng;
        double lat;
        int radius;
        String neighbour;

        static WristbandFenceSetRequest create(final String imei, final String name, final double lng, final double lat, final int radius, final String neighbour) {
            final WristbandFenceSetRequest theRequest = new WristbandFenceSetRequest();
            theRequest.imei = imei;
            theRequest.name = name;
            theRequest.lng = lng;
            theRequest.lat = lat;
            theRequest.radius = radius;
            theRequest.neighbour = neighbour;
            return theRequest;
        }
    }
}
