/*
 * Sends a save request for a new wristband as soon as it is constructed. It builds the JSON
 * {"wristband":{"code":imei,"name":name}}, wraps it in MyPostRequest and adds it to the shared
 * Volley queue. When MyPostRequest calls the success callback, a WristbandResponseOkEvent is
 * posted on EventBus. An exception while building the request is only logged, so no event follows.
 */
package net.dramenix.xiaoxiao.ui.health;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Consumer;

import com.android.volley.RequestQueue;

import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.request.MyPostRequest;
import net.dramenix.xiaoxiao.support.MyVolley;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WristbandAddRequest {
    private String requestUrl;

    public WristbandAddRequest(final Context context, String imei, String name) {
        this.requestUrl = Server.getUrl() + "/wristband/save";
        RequestQueue queue = MyVolley.getRequestQueue();
        try {
            JSONObject wristband = new JSONObject();
            wristband.put("code", imei);
            wristband.put("name", name);
            JSONObject postJson = new JSONObject();
            postJson.put("wristband", wristband);
            MyPostRequest myPostRequest = new MyPostRequest(context, true, requestUrl, postJson, new Consumer<Object>() {
                @Override
                public void accept(Object obj) {
                    // The object passed to accept is not read; any success simply fires the event.
                    sendWristbandResponseOkEvent();
                }
            });
            queue.add(myPostRequest);
        } catch (Exception e) {
            Log.e("ServicePeopleRequest", e.toString());
        }
    }

    private void sendWristbandResponseOkEvent() {
        EventBus.getDefault().post(new WristbandResponseOkEvent());
    }
}
