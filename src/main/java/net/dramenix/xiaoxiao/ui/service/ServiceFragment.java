/*
 * Shows a services screen with a poster, a ten-tile grid of service items, a row of bottom images
 * and a current-position label. Each onStart registers for EventBus events, loads the poster with
 * Picasso, posts the item and bottom-image requests through the handler, and requests the current
 * position. The public handle methods take JSON arrays and fill the tiles and the bottom row.
 * Tapping a tile opens ServicePeopleActivity with that item's name. Tapping the position label
 * opens PositionSelectActivity, but only after a position result has arrived, and a
 * PositionUpdateEvent starts a new position request.
 */
package net.dramenix.xiaoxiao.ui.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.func.login.LoginActivity;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.ui.common.PositionSelectActivity;
import net.dramenix.xiaoxiao.ui.common.PositionUpdateEvent;
import net.dramenix.xiaoxiao.ui.service.request.CurrentPositionRequest;
import net.dramenix.xiaoxiao.ui.service.request.DisplayImageRequest;
import net.dramenix.xiaoxiao.ui.service.request.ServiceItemRequest;
import net.dramenix.xiaoxiao.ui.service.request.callback.CurrentPositionRequestCallBack;
import net.dramenix.xiaoxiao.ui.utils.WeakReferenceHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class ServiceFragment extends Fragment implements Handler.Callback,CurrentPositionRequestCallBack{

    /**
     * Must equal the number of ids in itemViewIds, because server items are written into tiles by
     * index.
     */
    private static final int SERVICE_ITEM_SIZE = 10;
    private static final String continueName = "待续";
    private static final String continuePath = "/const/dx.png";

    private static int HANDLE_SERVICE_ITEM_IMAGE = 2;
    private static int HANDLE_BOTTOM_IMAGE = 3;
    private static String posterPath = "/si/hb.png";

    /**
     * Used only to post work from the load methods.
     */
    private final WeakReferenceHandler<ServiceFragment> handler = new WeakReferenceHandler<>(this);
    private ImageView poster;
    private ServiceItemViewList serviceItemViewList;
    private LinearLayout bottomLayout;
    private TextView textViewServiceItemTitle;
    private TextView textPosition;
    /**
     * Stays null until callBackCurrentPositionRequest runs; both the click handler and
     * setTextPosition check it.
     */
    private CurrentPositionRequest.CallBackPosition positionObject;

    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_service, container, false);

        poster = root.findViewById(R.id.service_poster);
        textViewServiceItemTitle = root.findViewById(R.id.textViewServiceItemTitle);
        // A long press on the title opens the login screen and finishes the host activity, so Back
        // will not return here.
        textViewServiceItemTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LoginActivity.startActivity(getActivity());
                getActivity().finish();
                return true;
            }
        });

        // The label is found inside the current_position include, so the lookup goes through that
        // container first.
        textPosition = root.findViewById(R.id.current_position)
                .findViewById(R.id.text_position_display);
        textPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击当前位置，打开位置选择窗口
                if (positionObject == null) {
                    Toast.makeText(getContext(),"当前位置正在初始化～请稍后",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getContext(), PositionSelectActivity.class);
                // The whole position result is sent to the picker as a JSON string, because an
                // Intent extra cannot carry the object itself.
                String listJson = MyGson.gson().toJson(positionObject);

                intent.putExtra("positionListString",listJson);
                startActivity(intent);
            }
        });

        // The order here sets the tile index: the server item at position i is drawn into
        // service_item_i.
        List<Integer> itemViewIds = Arrays.asList(
                R.id.service_item_0,
                R.id.service_item_1,
                R.id.service_item_2,
                R.id.service_item_3,
                R.id.service_item_4,
                R.id.service_item_5,
                R.id.service_item_6,
                R.id.service_item_7,
                R.id.service_item_8,
                R.id.service_item_9);

        serviceItemViewList = new ServiceItemViewList(this,root,itemViewIds);
        bottomLayout = root.findViewById(R.id.service_bottom);
        return root;
    }

    private void loadCurrentPosition() {
        new CurrentPositionRequest(this);
    }

    private void loadImages() {
        loadPosterImage();
        loadServiceItemImages();
        loadBottomImages();
    }

    /**
     * Fills the tiles by position. Any exception, including a parse failure or an index past the
     * tiles, is caught and logged, and tiles already written stay as they are.
     */
    public void handleServiceItems(JSONArray array) {
        try{
            List<ServiceItemObject> list = MyGson.gson().fromJson(array.toString(),
                    new TypeToken<List<ServiceItemObject>>() {
                    }.getType());
            // Each entry gets an icon, a label and a click listener that carries its name. Tiles
            // left over from an earlier call that this list does not reach keep their old content.
            for (int i=0;i<list.size();i++) {
                serviceItemViewList.setItemImage(i,Server.image(list.get(i).iconPath));
                serviceItemViewList.setItemText(i,list.get(i).name);
                serviceItemViewList.setOnClick(i,list.get(i).name);

            }
            // 显示“待续”，前提是服务项目不足10个。
            if (list.size()<SERVICE_ITEM_SIZE) {
                int size = list.size();
                serviceItemViewList.setItemImage(size,Server.image(continuePath));
                serviceItemViewList.setItemText(size,continueName);
            }
        } catch(Exception e) {
            Log.e("handleServiceItems",e.toString());
        }
    }

    /**
     * Filled by Gson from the server JSON, so the field names must match the JSON keys.
     */
    private static class ServiceItemObject {
        int id;
        String name;
        String iconPath;
    }

    /**
     * Rebuilds the bottom row, adding one inflated image-and-title view for each array entry, in
     * array order.
     */
    public void handleBottomItems(JSONArray array) {
        try{
            List<ServiceBottomItemObject> list = MyGson.gson().fromJson(array.toString(),
                    new TypeToken<List<ServiceBottomItemObject>>() {
                    }.getType());
             // Clearing the row first keeps repeated calls, one per onStart, from stacking
             // duplicate rows.
             bottomLayout.removeAllViews();

            for (int i=0;i<list.size();i++) {
                // The row is passed as parent but not attached at inflate time, so its layout
                // params apply and addView below adds each view exactly once.
                View v = LayoutInflater.from(bottomLayout.getContext())
                        .inflate(R.layout.inc_bottom_image,bottomLayout,false);

                ImageView itemImage = v.findViewById(R.id.service_bottom_item_image);
                Picasso.get().load(Server.image(list.get(i).path)).into(itemImage);

                TextView textView = v.findViewById(R.id.service_bottom_item_text);
                textView.setText(list.get(i).title);

                bottomLayout.addView(v);
            }
        } catch(Exception e) {
            Log.e("handleBottomItems",e.toString());
        }
    }

    /**
     * Gson fills title and path from matching JSON keys.
     */
    private static class ServiceBottomItemObject {
        String title;
        String path;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {

        return true;
    }

    private void loadPosterImage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Picasso.get().load(Server.image(posterPath)).into(poster);
            }
        });
    }

    private void loadServiceItemImages() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new ServiceItemRequest(ServiceFragment.this);
            }
        });
    }

    private void loadBottomImages() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new DisplayImageRequest(ServiceFragment.this);
            }
        });
    }

    /**
     * Keeps the tile root views in the same order as the ids passed in, and finds the icon and
     * label inside a tile on each access.
     */
    private static class ServiceItemViewList {
        List<View> list = new ArrayList<>(SERVICE_ITEM_SIZE);
        Fragment fragment;
        ServiceItemViewList(Fragment fragment, View root, List<Integer> list) {
            this.fragment = fragment;
            for (int i=0;i<list.size();i++) {
                this.list.add(root.findViewById(list.get(i)));
            }
        }

        private ImageView imageView(int i) {
            return list.get(i).findViewById(R.id.service_item_image);

        }
        private TextView textView(int i) {
            return list.get(i).findViewById(R.id.service_item_text);
        }

        void setItemImage(int i, String uriString) {
            // fit() makes Picasso wait until the ImageView has been measured, then scales the
            // image to its size.
            Picasso.get().load(uriString).fit().into(imageView(i));
        }


        void setItemText(int i, String text) {
            textView(i).setText(text);
        }
        /**
         * The name is captured in the listener and sent as the "name" extra, which
         * ServicePeopleActivity reads as its title.
         */
        void setOnClick(int i,final String name) {
            final View item = list.get(i);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(item.getContext(),ServicePeopleActivity.class);
                    intent.putExtra("name",name);
                    // Starting from the fragment, rather than the view's context, ties the launch
                    // to the fragment.
                    fragment.startActivity(intent);
                }
            };
            item.setOnClickListener(onClickListener);
            // 图标和文字也响应同一个点击事件
            imageView(i).setOnClickListener(onClickListener);
            textView(i).setOnClickListener(onClickListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must pair with the unregister in onStop; EventBus throws if the same subscriber
        // registers twice.
        EventBus.getDefault().register(this);
        // Runs on every start, so data is fetched again when the screen comes back into view.
        loadImages();
        loadCurrentPosition();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread, so the position request starts after the
     * posting code returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onPositionUpdateEvent(PositionUpdateEvent event) {
        loadCurrentPosition();
    }

    @Override
    public void callBackCurrentPositionRequest(CurrentPositionRequest.CallBackPosition positionObject) {
        this.positionObject = positionObject;
        setTextPosition(positionObject.myCode);
    }

    /**
     * Searches the list in order for the first entry whose code matches. If none matches, the
     * label keeps its old text.
     */
    private void setTextPosition(int code) {
        if (positionObject == null) {
            return;
        }
        for (int i=0;i<positionObject.list.size();i++) {
            if (positionObject.list.get(i).code == code) {
                String positionName = positionObject.list.get(i).name;
                textPosition.setText(String.format("当前位置：%s",positionName));
                break;
            }
        }
    }

}
