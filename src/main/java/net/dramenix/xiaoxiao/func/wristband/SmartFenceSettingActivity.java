/*
 * Shows a map and a five-slot list of wristband fences for the IMEI passed in the launching
 * intent. On every resume, and on each SmartFenceUpdateEvent, it posts that IMEI to the fence-get
 * endpoint. The callback parses the JSON array into FenceObjects, and updateFence, on the main
 * thread, refills the list the adapter shares, moves the camera over all fences and redraws their
 * circles. A row is filled when a fence's sharp equals its position. Tapping a filled row
 * highlights and zooms to it, and long-pressing it offers deletion, which refreshes the list on
 * success.
 */
package net.dramenix.xiaoxiao.func.wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.support.GaodeConfig;
import net.dramenix.xiaoxiao.ui.health.WristbandFenceCircleOptions;
import net.dramenix.xiaoxiao.ui.health.WristbandFenceStaticData;
import net.dramenix.xiaoxiao.util.ActivityUtils;
import net.dramenix.xiaoxiao.util.ApiCallback;
import net.dramenix.xiaoxiao.util.OkHttpRequestUtils;
import net.dramenix.xiaoxiao.util.Post;
import net.dramenix.xiaoxiao.util.Show;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener, used only for the add button.
 */
public class SmartFenceSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SmartFenceSetting";
    /**
     * Extra key written by startActivity and read in onCreate; getStringExtra yields null when the
     * extra is absent.
     */
    private static final String INTENT_PARAMETER_IMEI = "INTENT_PARAMETER_IMEI";

    MapView mMapView;
    Button buttonAddOrSubmit;
    RecyclerView fenceRecyclerView;

    AMap aMap;

    String theImei;

    /**
     * The same list instance is handed to FenceAdapter; updateFence clears and refills it instead
     * of reassigning it, so the adapter sees new contents after notifyDataSetChanged.
     */
    List<FenceObject> fenceList = new ArrayList<>();

    /**
     * Expects the response data to be a JSON array; anything else makes getAsJsonArray throw
     * IllegalStateException, which is logged and reported to the user as a data error.
     */
    private ApiCallback refreshFenceCallback = new ApiCallback() {
        @Override
        public void show(String msg) {
            // Messages go through showSync so they are displayed via Post.main.
            showSync(msg);
        }

        @Override
        protected void onResponseSuccess(JsonElement data) {
            try {
                JsonArray fences = data.getAsJsonArray();

                List<FenceObject> fenceObjectList = MyGson.gson().fromJson(fences, new TypeToken<List<FenceObject>>() {
                }.getType());
                updateFence(fenceObjectList);

            } catch (IllegalStateException e) {
                Log.d(TAG, e.toString());
                showSync("获取数据错误！");
            }
        }
    };
    /**
     * After a successful delete the whole list is fetched again, so the emptied slot falls back to
     * the no-data row.
     */
    private ApiCallback deleteFenceCallback = new ApiCallback() {

        @Override
        protected void onResponseSuccess(JsonElement data) {
            refreshFence(theImei);
        }
    };

    public static void startActivity(Activity context, String imei) {
        Intent intent = new Intent(context, SmartFenceSettingActivity.class);
        intent.putExtra(INTENT_PARAMETER_IMEI, imei);
        context.startActivity(intent);
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_fence_setting);
        ActivityUtils.customActionBarTitle(this, getSupportActionBar(),"智能围栏设定");

        theImei = getIntent().getStringExtra(INTENT_PARAMETER_IMEI);

        AMapOptions aMapOptions = new AMapOptions()
                .compassEnabled(true)
                .logoPosition(0)
                .zoomControlsEnabled(false)
                .zoomGesturesEnabled(true)
                .scaleControlsEnabled(true)
                .scrollGesturesEnabled(true);

        // The MapView is built in code and appended to the layout container, so each lifecycle
        // callback below forwards to it by hand, as the AMap SDK requires.
        mMapView = new MapView(this, aMapOptions);
        LinearLayout linearLayout = findViewById(R.id.map_linear_layout);
        linearLayout.addView(mMapView);
        mMapView.onCreate(savedInstanceState);

        fenceRecyclerView = findViewById(R.id.fenceRecyclerView);

        fenceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        fenceRecyclerView.setAdapter(new FenceAdapter(this, fenceList));


        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {

            }
        });

        buttonAddOrSubmit = findViewById(R.id.add_new_fence);
        buttonAddOrSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.add_new_fence == v.getId()) {
            // The current camera centre becomes the starting point offered to the add screen, so a
            // new fence begins where the user is looking.
            LatLng center = aMap.getCameraPosition().target;
            SmartFenceAddActivity.startActivity(this, theImei, center.latitude, center.longitude);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();

    }


    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        Log.d(TAG, "===onResume===");

        // Reloading on every resume also picks up fences added on the add screen once the user
        // returns.
        refreshFence(theImei);
    }


    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        Log.d(TAG, "===onPause===");


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Cleared after the first fence result arrives, so the locate-once step in updateFence runs at
     * most once per activity instance.
     */
    private boolean firstEnter = true;

    /**
     * Tracks the single highlighted circle so drawCircleHard can remove the previous one before
     * drawing another.
     */
    Circle hardCircle = null;

    /**
     * True when the calling thread's looper is the main looper.
     */
    public static boolean isMainThread() {
        return (Looper.getMainLooper() == Looper.myLooper());
    }

    private void logMainThread(String tag) {
        Log.d(TAG, String.format(tag + "是主线程嘛？ %b", isMainThread()));
    }

    /**
     * Fires an asynchronous request with body {imei}; the result arrives only through
     * refreshFenceCallback.
     */
    private void refreshFence(String imei) {
        RefreshFenceRequest request = RefreshFenceRequest.create(imei);
        OkHttpRequestUtils.request("/wristband/fence/get", MyGson.gson().toJson(request), refreshFenceCallback);
    }

    /**
     * Builds bounds enclosing a square around every fence and animates to them with zero padding.
     * For example, a fence at lat 30, lng 120 with an offset of 0.01 adds corners (29.99, 119.99)
     * and (30.01, 120.01). A null or empty list leaves the camera where it is.
     */
    private void relocationCamera(List<FenceObject> fence) {
        if (fence == null || fence.size() == 0) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < fence.size(); i++) {
            FenceObject oneFence = fence.get(i);
            // Degree offset derived from the radius by WristbandFenceStaticData; it is applied
            // equally to latitude and longitude.
            double latlng = WristbandFenceStaticData.boundRadiusInLatlngByRadius(oneFence.radius);
            LatLng leftBottom = new LatLng(oneFence.lat - latlng, oneFence.lng - latlng);
            LatLng rightTop = new LatLng(oneFence.lat + latlng, oneFence.lng + latlng);

            builder.include(leftBottom).include(rightTop);
        }
        final LatLngBounds bounds = builder.build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0);
        aMap.animateCamera(cameraUpdate);
    }

    /**
     * Single-fence variant used when a row is tapped; it also includes the centre point before the
     * two corners.
     */
    private void relocationCamera(FenceObject fenceObject) {

        LatLng target = new LatLng(fenceObject.lat, fenceObject.lng);
        double latlng = WristbandFenceStaticData.boundRadiusInLatlngByRadius(fenceObject.radius);
        LatLng leftBottom = new LatLng(fenceObject.lat - latlng, fenceObject.lng - latlng);
        LatLng rightTop = new LatLng(fenceObject.lat + latlng, fenceObject.lng + latlng);

        final LatLngBounds bounds = LatLngBounds.builder().include(target)
                .include(leftBottom).include(rightTop).build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0);
        aMap.animateCamera(cameraUpdate);
    }

    /**
     * The server identifies a fence by IMEI plus slot number (sharp); called from the delete
     * button in the row's long-press dialog.
     */
    final void deleteFence(FenceObject fenceObject) {
        DeleteFenceRequest deleteFenceRequest = DeleteFenceRequest.create(fenceObject.imei, fenceObject.sharp);
        OkHttpRequestUtils.request("/wristband/fence/delete", MyGson.gson().toJson(deleteFenceRequest), deleteFenceCallback);

    }


    /**
     * Posts the message to the main thread before showing it.
     */
    private void showSync(final String msg) {
        Post.main(new Runnable() {
            @Override
            public void run() {
                Show.show(SmartFenceSettingActivity.this, msg);
            }
        });
    }

    /**
     * All work runs inside Post.main because it touches views and the map. The order matters: the
     * list is refilled and the adapter notified first, then the camera moves. aMap.clear runs
     * before drawMarker, otherwise circles from earlier refreshes would pile up.
     */
    private void updateFence(List<FenceObject> fenceObjectList) {
        Post.main(() -> {
            fenceList.clear();
            fenceList.addAll(fenceObjectList);
            if (fenceRecyclerView.getAdapter() != null) {
                fenceRecyclerView.getAdapter().notifyDataSetChanged();
            }

            relocationCamera(fenceList);

            aMap.clear();
            drawMarker(fenceList);

            // Only on the first result, and only when it holds no fences, is the map handed to
            // GaodeConfig.locationOnce, since there are no fence bounds to frame.
            if (firstEnter) {
                if (CollectionUtils.isEmpty(fenceObjectList)) {
                    GaodeConfig.locationOnce(aMap);
                }
                firstEnter = false;
            }
        });
    }


    /**
     * Each fence gets two circles: one sized by its radius and one marking its centre point.
     */
    private void drawMarker(List<FenceObject> fenceObjectList) {
        if (CollectionUtils.isEmpty(fenceObjectList)) {
            return;
        }
        for (int i = 0; i < fenceObjectList.size(); i++) {
            LatLng oldPoint = new LatLng(fenceObjectList.get(i).lat, fenceObjectList.get(i).lng);
            double radius = fenceObjectList.get(i).radius;
            aMap.addCircle(WristbandFenceCircleOptions.radiusBased(oldPoint, radius));
            aMap.addCircle(WristbandFenceCircleOptions.target(oldPoint));
        }

    }

    /**
     * MAIN_ORDERED delivers the event on the main thread, queued behind work already posted there;
     * it is received only between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onSmartFenceUpdateEvent(SmartFenceUpdateEvent event) {
        refreshFence(theImei);
    }

    @Override
    protected void onStart() {
        // Registration is paired with the unregister in onStop, so events only reach a started
        // activity.
        EventBus.getDefault().register(this);
        super.onStart();
        Log.d(TAG, "===onStart===");
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
        Log.d(TAG, "===onStop===");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home/up button closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Removes any earlier highlight first, so at most one highlighted circle exists at a time.
     */
    private void drawCircleHard(FenceObject fenceObject) {
        removeHardCircle();
        double radius = fenceObject.radius;
        LatLng oldPoint = new LatLng(fenceObject.lat, fenceObject.lng);
        hardCircle = aMap.addCircle(WristbandFenceCircleOptions.radiusBasedHard(oldPoint, radius));
    }

    private void removeHardCircle() {
        if (hardCircle != null) {
            hardCircle.remove();
            hardCircle = null;
        }

    }

    /**
     * Filled by Gson from the fence-get response. sharp is the slot index matched against list
     * positions 0 to 4, and radius is shown in metres in the description.
     */
    static class FenceObject {
        String imei;
        double lat;
        double lng;
        int radius;
        String name;
        String neighbour;
        int sharp;
    }

    /**
     * Request body for the fence-get endpoint.
     */
    static class RefreshFenceRequest {
        String imei;

        static RefreshFenceRequest create(String imei) {
            RefreshFenceRequest result = new RefreshFenceRequest();
            result.imei = imei;
            return result;
        }
    }

    /**
     * Request body for the delete endpoint; imei and sharp together select one fence.
     */
    static class DeleteFenceRequest {
        String imei;
        int sharp;

        static DeleteFenceRequest create(String imei, int sharp) {
            DeleteFenceRequest result = new DeleteFenceRequest();
            result.imei = imei;
            result.sharp = sharp;
            return result;
        }

    }

    /**
     * Common base so both row layouts can receive the slot title.
     */
    static abstract class FenceViewHolder extends RecyclerView.ViewHolder {

        public FenceViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void setTitle(String title);
    }

    static class FenceViewHolderHasNoData extends FenceViewHolder {
        TextView textViewTitle;
        TextView textViewName;

        public FenceViewHolderHasNoData(@NonNull View itemView) {
            super(itemView);
            this.textViewTitle = itemView.findViewById(R.id.textViewTitle);
            this.textViewName = itemView.findViewById(R.id.textViewName);
        }

        @Override
        public void setTitle(String title) {
            this.textViewTitle.setText(title);
        }
    }

    static class FenceViewHolderHasData extends FenceViewHolder {
        TextView textViewTitle;
        TextView textViewName;

        public FenceViewHolderHasData(@NonNull View itemView) {
            super(itemView);
            this.textViewTitle = itemView.findViewById(R.id.textViewTitle);
            this.textViewName = itemView.findViewById(R.id.textViewName);
        }

        @Override
        public void setTitle(String title) {
            this.textViewTitle.setText(title);
        }
    }

    /**
     * Renders a fixed set of slots rather than one row per fence; each position is matched against
     * fences by their sharp value.
     */
    static class FenceAdapter extends RecyclerView.Adapter<FenceViewHolder> {

        SmartFenceSettingActivity context;
        List<FenceObject> fences;

        FenceAdapter(SmartFenceSettingActivity context, List<FenceObject> fences) {
            this.context = context;
            this.fences = fences;
        }

        @Override
        public int getItemCount() {
            // Always five slots. A fence whose sharp falls outside 0 to 4 never appears in the
            // list.
            return 5;
        }

        @NonNull
        @Override
        public FenceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // The view type from getItemViewType picks which row layout is inflated.
            if (VIEW_TYPE_HAS_DATA == viewType) {
                View view = LayoutInflater.from(context).inflate(R.layout.list_smart_fence_item_has_data, parent, false);
                return new FenceViewHolderHasData(view);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.list_smart_fence_item_no_data, parent, false);
                return new FenceViewHolderHasNoData(view);
            }
        }

        private static final int VIEW_TYPE_NO_DATA = 0;
        private static final int VIEW_TYPE_HAS_DATA = 1;
        private static final String PATTERN = "经度：{0}\n纬度：{1}\n半径：{2}米\n附近信息：{3}\n";
        private static final MessageFormat FENCE_DESCRIPTION_FORMAT = new MessageFormat(PATTERN);

        /**
         * Linear scan for a fence whose sharp equals the position. With fences at sharp 0 and 3,
         * positions 0 and 3 are has-data and positions 1, 2 and 4 are no-data.
         */
        @Override
        public int getItemViewType(int position) {
            for (int i = 0; i < fences.size(); i++) {
                if (fences.get(i).sharp == position) {
                    return VIEW_TYPE_HAS_DATA;
                }
            }
            return VIEW_TYPE_NO_DATA;
        }

        @Override
        public void onBindViewHolder(@NonNull FenceViewHolder holder, int position) {
            // Repeats the same scan to locate the fence. When no fence matches, the loop ends with
            // index equal to the list size.
            int index;
            for (index = 0; index < fences.size(); index++) {
                if (fences.get(index).sharp == position) {
                    break;
                }
            }

            // Turns "not found" into -1 so the checks below can test index >= 0.
            if (index >= fences.size()) {
                index = -1;
            }
            // Titles are 1-based, so position 0 shows "围栏1".
            String title = "围栏" + (position + 1);
            holder.setTitle(title);

            if (index >= 0) {
                // Binding data only when the holder has the matching layout avoids casting a
                // no-data row.
                if (holder instanceof FenceViewHolderHasData) {
                    FenceViewHolderHasData fenceViewHolderHasData = (FenceViewHolderHasData) holder;
                    FenceObject fenceObject = fences.get(index);

                    fenceViewHolderHasData.textViewName.setText(fenceObject.name);
                    // A long press shows the fence details: OK dismisses the dialog and the
                    // negative button deletes the fence. Returning true consumes the press so the
                    // click listener does not also fire.
                    fenceViewHolderHasData.itemView.setOnLongClickListener((view) -> {
                        String desc = getFenceDescription(fenceObject);
                        new AlertDialog.Builder(context).setTitle(title)
                                .setMessage(desc)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("删除该围栏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                context.deleteFence(fenceObject);
                            }
                        }).show();
                        return true;
                    });
                    // A tap highlights this fence's circle and zooms the camera to it.
                    fenceViewHolderHasData.itemView.setOnClickListener((view) -> {
                        context.drawCircleHard(fenceObject);
                        context.relocationCamera(fenceObject);

                    });
                }
            } else if (holder instanceof FenceViewHolderHasNoData) {
                FenceViewHolderHasNoData fenceViewHolderHasNoData = (FenceViewHolderHasNoData) holder;
                fenceViewHolderHasNoData.textViewName.setText("无数据");
            }
        }

        /**
         * Placeholders {0} to {3} receive longitude, latitude, radius and nearby info, in that
         * order. MessageFormat formats numbers with the default NumberFormat, so a longitude of
         * 120.123456 is shown as 120.123.
         */
        private String getFenceDescription(FenceObject fenceObject) {
            Object[] params = new Object[4];
            params[0] = fenceObject.lng;
            params[1] = fenceObject.lat;
            params[2] = fenceObject.radius;
            params[3] = fenceObject.neighbour;
            return FENCE_DESCRIPTION_FORMAT.format(params);
        }

    }


}
