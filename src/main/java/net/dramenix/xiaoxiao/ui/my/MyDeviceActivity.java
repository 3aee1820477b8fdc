/*
 * Lists the wristbands and cameras the server returns, in two RecyclerViews, and lets each one be
 * unbound after a confirmation dialog. Every onResume sends two requests through
 * OkHttpRequestUtils. Their callbacks parse the JSON array into a fresh list and pass it to
 * Post.main, where loadWristband or loadCameras refill the list objects the adapters were built on
 * and notify them. Deleting calls a delete endpoint whose success callback re-runs the matching
 * refresh, so rows change only after the server's list is fetched again. Add buttons open separate
 * screens, and the next onResume picks up whatever they added.
 */
package net.dramenix.xiaoxiao.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.func.camera.AddCameraActivity;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.ui.health.WristbandAddActivity;
import net.dramenix.xiaoxiao.util.ActivityUtils;
import net.dramenix.xiaoxiao.util.ApiCallback;
import net.dramenix.xiaoxiao.util.OkHttpRequestUtils;
import net.dramenix.xiaoxiao.util.Post;

public class MyDeviceActivity extends AppCompatActivity implements View.OnClickListener {
    private final static String TAG = "MyDeviceActivity";
    /**
     * The same instance is handed to CameraAdapter in onCreate; loadCameras clears and refills it
     * instead of reassigning, so the adapter keeps reading current data.
     */
    List<CameraInfo> cameraList = new ArrayList<CameraInfo>();
    /**
     * Shared with WristbandAdapter in the same way; only names are kept, and the name is also what
     * a wristband is deleted by.
     */
    List<String> wristbandList = new ArrayList<String>();
    View viewAddNewWristband;
    View viewAddNewCamera;
    RecyclerView wristbandRecyclerView;
    RecyclerView cameraRecyclerView;

    /**
     * Expects an array of objects, each with a nested "wristband" object holding "name"; for
     * example [{"wristband":{"name":"A"}},{"wristband":{"name":"B"}}] yields ["A","B"].
     */
    private ApiCallback refreshWristbandCallback = new ApiCallback() {

        @Override
        public void show(String error) {
            // showSync posts the toast through Post.main, so the error can be shown from whichever
            // thread delivers it.
            showSync(error);
        }

        @Override
        protected void onResponseSuccess(JsonElement data) {

            // Gson's getAs* methods throw IllegalStateException when an element is of another
            // kind, for example if data is not an array; that case is logged and shown as a toast.
            try {
                // Built as a separate list so the shared wristbandList is only touched inside
                // loadWristband, which runs through Post.main.
                List<String> names = new ArrayList<>();
                JsonArray elements = data.getAsJsonArray();
                int size = data.getAsJsonArray().size();

                for (int i = 0; i < size; i++) {
                    String name = elements.get(i).getAsJsonObject().get("wristband").getAsJsonObject().get("name").getAsString();
                    names.add(name);
                }
                Post.main(()-> loadWristband(names));
            } catch (IllegalStateException e) {
                Log.d(TAG, e.toString());
                showSync("获取数据错误！");
            }
        }
    };

    /**
     * Expects objects with a numeric "id" and a string "deviceName"; for example
     * {"id":7,"deviceName":"Door"} becomes CameraInfo(7, "Door").
     */
    private ApiCallback refreshCameraCallback = new ApiCallback() {

        @Override
        public void show(String error) {
            showSync(error);
        }

        @Override
        protected void onResponseSuccess(JsonElement data) {
            try {
                List<CameraInfo> cameraInfoList = new ArrayList<>();
                JsonArray elements = data.getAsJsonArray();
                int size = data.getAsJsonArray().size();

                for (int i = 0; i < size; i++) {
                    long id = elements.get(i).getAsJsonObject().get("id").getAsLong();

                    String name = elements.get(i).getAsJsonObject().get("deviceName").getAsString();
                    cameraInfoList.add(CameraInfo.create(id, name));
                }
                Post.main(()->loadCameras(cameraInfoList));
            } catch (IllegalStateException e) {
                Log.d(TAG, e.toString());
                showSync("获取数据错误！");
            }
        }
    };

    /**
     * On success it re-fetches the whole camera list rather than removing the row locally, so the
     * screen reflects what the server kept.
     */
    private ApiCallback deleteCameraCallback = new ApiCallback() {
        @Override
        protected void onResponseSuccess(JsonElement data) {
            refreshCamera();
        }
    };

    /**
     * Same pattern for wristbands: a successful unbind triggers a full refreshWristband.
     */
    private ApiCallback deleteWristbandCallback = new ApiCallback() {
        @Override
        protected void onResponseSuccess(JsonElement data) {
            refreshWristband();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device);
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar the method returns here, before any RecyclerView, adapter or click
        // listener below is set up.
        if (actionBar == null) {
            return;
        }
        ActivityUtils.customActionBarTitle(this, actionBar, "我的设备");
        wristbandRecyclerView = findViewById(R.id.wristband_recycler_view);
        wristbandRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the activity itself, so its dialogs can call
        // requestDeleteWristbandByName.
        wristbandRecyclerView.setAdapter(new WristbandAdapter(this, wristbandList));

        cameraRecyclerView = findViewById(R.id.camera_recycler_view);
        cameraRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        cameraRecyclerView.setAdapter(new CameraAdapter(this, cameraList));

        viewAddNewWristband = findViewById(R.id.my_device_add_new_wristband);
        viewAddNewCamera = findViewById(R.id.my_device_add_new_camera);
        // Both add views use this activity as their listener; onClick tells them apart by view id.
        viewAddNewWristband.setOnClickListener(this);
        viewAddNewCamera.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads both lists when the user comes back from
        // the add or other screens.
        refreshWristband();
        refreshCamera();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_device_add_new_camera:
                startActivity(new Intent(this, AddCameraActivity.class));
                break;
            case R.id.my_device_add_new_wristband:
                startActivity(new Intent(this, WristbandAddActivity.class));
                break;
            default:
                break;
        }
    }

    private void refreshWristband() {
        // Sends an empty JSON object as the body; the reply is handled by
        // refreshWristbandCallback.
        OkHttpRequestUtils.request("/wristband/findByUserIdWithAccountId", "{}", refreshWristbandCallback);
    }

    private void refreshCamera() {
        OkHttpRequestUtils.request("/camera/findByUserId", "{}", refreshCameraCallback);
    }

    private void show(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Lets the network callbacks, which may not run on the main thread, show a Toast by posting it
     * there.
     */
    private void showSync(final String text) {
        Post.main(new Runnable() {
            @Override
            public void run() {
                show(text);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home/up button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears and then copies instead of swapping the list, because the adapter holds this same
     * list object; notifyDataSetChanged redraws every row.
     */
    private void loadWristband(List<String> names) {
        wristbandList.clear();
        wristbandList.addAll(names);
        if (wristbandRecyclerView.getAdapter() != null) {
            wristbandRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void loadCameras(List<CameraInfo> cameraInfoList) {
        cameraList.clear();
        cameraList.addAll(cameraInfoList);
        if (cameraRecyclerView.getAdapter() != null) {
            cameraRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Row holder for the my_device_item layout; CameraAdapter uses it for camera rows as well.
     */
    static class WristbandViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        Button button;

        public WristbandViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            button = itemView.findViewById(R.id.button);
        }

        public void setName(String name) {
            this.name.setText(name);
        }
    }

    private void requestDeleteCameraById(long id) {
        // CameraDeleteId stores the id as a String, so a camera id of 42 is sent as the text "42".
        CameraDeleteId deleteId = CameraDeleteId.create(id);
        OkHttpRequestUtils.request("/camera/deleteByIdAndUserId", MyGson.gson().toJson(deleteId), deleteCameraCallback);
    }

    private void requestDeleteWristbandByName(String name) {
        // A wristband is identified by its name, the only field the list keeps for it.
        OkHttpRequestUtils.request("/wristband/deleteByUserIdAndNameWithAccountId",
                MyGson.gson().toJson(WristbandDeleteName.create(name)), deleteWristbandCallback);
    }

    static class WristbandAdapter extends RecyclerView.Adapter<WristbandViewHolder> {
        MyDeviceActivity context;
        List<String> names;

        WristbandAdapter(MyDeviceActivity context, List<String> names) {
            this.context = context;
            this.names = names;
        }

        @Override
        public WristbandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.my_device_item, parent, false);
            return new WristbandViewHolder(view);
        }

        @Override
        public void onBindViewHolder(WristbandViewHolder holder, final int position) {
            // Confirming the dialog sends the name at this row's position to
            // requestDeleteWristbandByName; "取消" closes the dialog without a request.
            holder.setName(names.get(position));

            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context).setMessage("确定解绑此手环嘛？")
                            .setPositiveButton("确定", (dialog, which) -> context.requestDeleteWristbandByName(names.get(position)))
                            .setNegativeButton("取消", (dialog, which) -> {})
                            .show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return names.size();
        }
    }

    static class CameraViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        Button button;

        public CameraViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            button = itemView.findViewById(R.id.button);
        }

        public void setName(String name) {
            this.name.setText(name);
        }
    }

    /**
     * Row model: id comes from the server's "id" and is used for deletion, name from "deviceName"
     * is what the row shows.
     */
    static class CameraInfo {
        long id;
        String name;

        static CameraInfo create(long id, String name) {
            CameraInfo c = new CameraInfo();
            c.id = id;
            c.name = name;
            return c;
        }
    }

    /**
     * Shares WristbandViewHolder and my_device_item with the wristband list; rows show the camera
     * name, and deletion is by id.
     */
    static class CameraAdapter extends RecyclerView.Adapter<WristbandViewHolder> {
        MyDeviceActivity context;
        List<CameraInfo> cameras;

        CameraAdapter(MyDeviceActivity context, List<CameraInfo> cameras) {
            this.context = context;
            this.cameras = cameras;
        }

        @Override
        public WristbandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.my_device_item, parent, false);
            return new WristbandViewHolder(view);
        }

        @Override
        public void onBindViewHolder(WristbandViewHolder holder, final int position) {
            holder.setName(cameras.get(position).name);

            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context).setMessage("确定解绑此摄像头嘛？")
                            .setPositiveButton("确定", (dialog, which) -> context.requestDeleteCameraById(cameras.get(position).id))
                            .setNegativeButton("取消", (dialog, which) -> {})
                            .show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return cameras.size();
        }
    }

    /**
     * Request body for camera deletion; the id field is a String, not a number.
     */
    static class CameraDeleteId {
        String id;
        static CameraDeleteId create(long id) {
            CameraDeleteId c = new CameraDeleteId();
            c.id = String.valueOf(id);
            return c;
        }

    }

    static class WristbandDeleteName {
        String name;
        static WristbandDeleteName create(String name) {
            WristbandDeleteName n = new WristbandDeleteName();
            // String.valueOf turns a null name into the text "null" instead of leaving the field
            // null.
            n.name = String.valueOf(name);
            return n;
        }
    }
}
