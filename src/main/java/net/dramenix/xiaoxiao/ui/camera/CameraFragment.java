/*
 * Screen that lists the user's cameras in a two-column grid. Loading runs through CameraRequest,
 * whose reply arrives as a Message on the fragment's handler and is parsed into the list shared
 * with CameraAdapter. Reloads happen on every resume and on each RefreshEvent received while the
 * fragment is started. Tapping a card reports a tap to the server and opens LoadingActivity with
 * the camera's credentials, and long-pressing asks before deleting it through CameraDeleteRequest.
 * The add button and the grid's trailing add card both start AddCameraActivity.
 */
package net.dramenix.xiaoxiao.ui.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratro.app.ui.LoadingActivity;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Local;
import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.func.camera.AddCameraActivity;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.support.MyOkHttpClient;
import net.dramenix.xiaoxiao.ui.utils.WeakReferenceHandler;
import net.dramenix.xiaoxiao.util.ApiCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraFragment extends Fragment implements Handler.Callback {

    /**
     * Created in onCreateView and null until then, which refresh checks for.
     */
    WeakReferenceHandler<CameraFragment> handler;
    /**
     * Codes that CameraRequest sets in Message.what; only the success code is acted on.
     */
    public static final int MESSAGE_CUSTOM_CAMERA_REQUEST_SUCCESS = 0x10;
    public static final int MESSAGE_CUSTOM_CAMERA_REQUEST_ERROR = 0x11;

    CameraAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it must be refilled in place rather than
     * replaced.
     */
    List<Object> list = new ArrayList<>();
    RecyclerView recyclerView;

    Button btnAddCamera;

    private static final String TAG = "code_fragment";

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MESSAGE_CUSTOM_CAMERA_REQUEST_SUCCESS:
                if (msg.obj != null) {
                    // msg.obj holds the JSONArray from CameraRequest; its toString gives JSON text
                    // that Gson maps to Camera objects, so an array of two entries yields two
                    // cameras.
                    List<Camera> cameras = MyGson.gson().fromJson(msg.obj.toString(), new TypeToken<List<Camera>>(){}.getType());
                    controlVisibility(cameras);
                    // Refilling the shared list and notifying redraws the whole grid; with two
                    // cameras the adapter then shows three cells, the last being the add card.
                    list.clear();
                    list.addAll(cameras);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
        // Every message counts as handled, including the error code, which leaves the current list
        // and visibility unchanged.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monitor, container, false);
        btnAddCamera = view.findViewById(R.id.btn_add_camera);
        btnAddCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewCamera();
            }
        });
        recyclerView = view.findViewById(R.id.view_camera_list);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CameraAdapter(getContext(), this, list);
        recyclerView.setAdapter(adapter);
        // The handler is created only after the views it updates exist, so no reply can reach
        // handleMessage before the adapter is set.
        handler = new WeakReferenceHandler<>(this);
        return view;
    }

    private void refresh() {
        if (handler != null) {
            new CameraRequest(getContext(), handler);
        }
    }

    private void controlVisibility(List<Camera> cameras) {
        // With no cameras the grid, including its add card, is hidden and only the standalone add
        // button shows; once one camera exists, the reverse holds.
        if (CollectionUtils.isEmpty(cameras)) {
            btnAddCamera.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            btnAddCamera.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void addNewCamera() {
        startAddCameraActivity();
    }

    private void deleteCamera(Camera camera) {
        new CameraDeleteRequest(getContext(), camera.id);
    }

    private void startAddCameraActivity() {
        Intent intent = new Intent(getContext(), AddCameraActivity.class);
        startActivity(intent);
    }

    private void showCamera(Camera camera) {
        // The tap report is sent asynchronously, and the activity starts without waiting for its
        // result.
        uploadTapASync(camera.gid, camera.username, camera.password);
        Intent intent = new Intent(getContext(), LoadingActivity.class);
        intent.putExtra("gid", camera.gid);
        intent.putExtra("username", camera.username);
        intent.putExtra("password", camera.password);
        startActivity(intent);
    }

    /**
     * Shows one card per camera plus a trailing add card, reads the fragment's list directly, and
     * calls back into the fragment to add, open or delete.
     */
    static class CameraAdapter extends RecyclerView.Adapter<CameraViewHolder> {
        final private static int VIEW_TYPE_CAMERA = 1;
        final private static int VIEW_TYPE_ADD = 2;
        Context context;
        List<Camera> list;
        CameraFragment fragment;

        /**
         * Takes a raw List so the fragment's List<Object> can be stored as List<Camera>; elements
         * are expected to be Camera instances.
         */
        public CameraAdapter(Context context, CameraFragment fragment, List list) {
            this.context = context;
            this.fragment = fragment;
            this.list = list;
        }

        @Override
        public CameraViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case VIEW_TYPE_CAMERA:
                    view = LayoutInflater.from(context).inflate(
                            R.layout.inc_camera_card, parent, false);
                    break;
                case VIEW_TYPE_ADD:
                    view = LayoutInflater.from(context).inflate(
                            R.layout.inc_camera_card_add, parent, false);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.addNewCamera();
                        }
                    });
                    break;
                default:
                    view = new Button(context);
            }
            return new CameraViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CameraViewHolder holder, final int position) {
            // The add card sits at position list.size(), so this guard keeps the camera name and
            // click handlers off it.
            if (position < list.size()) {
                holder.setCameraName(list.get(position).deviceName);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handlers look up the camera by the position captured at bind time.
                        fragment.showCamera(list.get(position));
                    }
                });
                holder.itemView.setOnLongClickListener(
                        new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Only the positive button deletes, and returning true consumes
                                // the long press so no click follows it.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("确认删除这个摄像头吗？");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        fragment.deleteCamera(list.get(position));
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //nothing
                                    }
                                });
                                builder.create().show();
                                return true;
                            }
                        }
                );
            }
        }

        @Override
        public int getItemCount() {
            // One extra item for the add card, so three cameras give a count of four.
            return list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The position equal to the camera count is the add card: with three cameras, position
            // 3 is ADD and 0 to 2 are cameras.
            if (position == list.size()) {
                return VIEW_TYPE_ADD;
            }
            return VIEW_TYPE_CAMERA;
        }
    }

    static class CameraViewHolder extends RecyclerView.ViewHolder {
        private TextView cameraName;
        public CameraViewHolder(View view) {
            super(view);
            // The name view is looked up once per holder; add-card holders are never asked to set
            // a name.
            cameraName = view.findViewById(R.id.text_camera_name);
        }

        public void setCameraName(String name) {
            cameraName.setText(name);
        }
    }

    /*region network function*/
    private Callback tapCallback = new ApiCallback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            // OkHttp calls this on a background thread, so the error text goes through showSync
            // instead of being shown directly.
            showSync(e.toString());
        }

        // Both outcomes of the reply are only logged.
        @Override
        protected void onResponseSuccess(JsonElement data) {
            Log.d(TAG,"camera taped !");
        }

        @Override
        public void show(String message) {
            Log.d(TAG, "message: " + message);
        }
    };

    /**
     * Posts a tap notice for the camera with the stored access token; only gid goes into the body.
     */
    private void uploadTapASync(String gid, String username, String password) {
        OkHttpClient client = MyOkHttpClient.get();
        String url = Server.getApiUrl("/camera/tap");
        // Gson serialises TapRequest by field name, giving a body like {"gid": "..."}.
        String jsonRequest = MyGson.gson().toJson(TapRequest.create(gid));
        RequestBody body = RequestBody.create(MyOkHttpClient.JSON, jsonRequest);
        Request request = new Request.Builder()
                .header("Access-Token", Local.getAccessToken())
                .url(url)
                .post(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(tapCallback);
    }

    /*endregion*/

    private static class TapRequest {
        /**
         * The field name becomes the JSON key, so renaming it changes the request the server
         * receives.
         */
        String gid;
        public static TapRequest create(String gid) {
            TapRequest tapRequest = new TapRequest();
            tapRequest.gid = gid;
            return tapRequest;
        }
    }


    /*region toast*/
    private void show(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void showSync(String s) {
        // Posting through the handler moves the toast off the network thread onto the handler's
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                show(s);
            }
        });
    }
    /*endregion*/

    /*region event*/
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void handleRefreshEvent(RefreshEvent event) {
        // MAIN_ORDERED delivers the event on the main thread after the poster returns, so refresh
        // starts from the main thread.
        refresh();
    }
    /*endregion */

    /*region life*/
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop: events posted while stopped are not received, and
        // registering twice would make EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground reloads the list, for example after coming back from
        // AddCameraActivity.
        refresh();
    }
    /*endregion*/
}
