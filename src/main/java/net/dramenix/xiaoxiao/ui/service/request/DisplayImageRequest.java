/*
 * Constructing this queues a Volley POST with an empty JSON body to the display-image endpoint,
 * and passes a JSON array reply to the fragment's handleBottomItems.
 */
package net.dramenix.xiaoxiao.ui.service.request;

import android.util.Log;

import androidx.core.util.Consumer;

import com.android.volley.RequestQueue;

import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.request.MyPostRequest;
import net.dramenix.xiaoxiao.support.MyVolley;
import net.dramenix.xiaoxiao.ui.service.ServiceFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayImageRequest {

    private String requestUrl = Server.getUrl() + "/home/getDisplayImages";

    public DisplayImageRequest(ServiceFragment fragment) {
        RequestQueue requestQueue = MyVolley.getRequestQueue();

        // The fragment's context is read when the request is built, not when the reply arrives.
        requestQueue.add(new MyPostRequest(fragment.getContext(),
                true,
                requestUrl, new JSONObject(), new Consumer<Object>() {
            @Override
            public void accept(Object response) {
                // Any reply that is not a JSONArray is only logged, and the fragment gets no call
                // for it.
                if (response instanceof JSONArray) { // JsonArray
                    JSONArray jsonArray = (JSONArray) response;
                    fragment.handleBottomItems(jsonArray);
                } else {
                    Log.e("ERROR", requestUrl + "response is not JsonArray !");
                }
            }
        }));
    }
}
