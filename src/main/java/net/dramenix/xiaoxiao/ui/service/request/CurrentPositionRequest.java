/*
 * Posts an empty JSON body to the server's all-positions endpoint as soon as it is constructed,
 * and hands the reply to a CurrentPositionRequestCallBack. The constructor gets a Context from the
 * callback object itself, so the callback must be a Context or a Fragment. The Volley success
 * consumer maps a JSONObject reply through Gson into CallBackPosition, whose list holds ThePair
 * name and code entries, and then calls the callback with it.
 */
package net.dramenix.xiaoxiao.ui.service.request;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;

import java.util.List;

import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.request.MyPostRequest;
import net.dramenix.xiaoxiao.support.MyVolley;
import net.dramenix.xiaoxiao.ui.service.request.callback.CurrentPositionRequestCallBack;

import org.json.JSONObject;

public class CurrentPositionRequest {

    private String requestUrl = Server.getUrl() + "/position/getAllPosition";

    CurrentPositionRequestCallBack callBack;

    public static class ThePair {
        public String name;
        public int code;
    }

    public static class CallBackPosition {
        public int myCode;
        public List<ThePair> list;
    }

    /**
     * When the callback is neither a Context nor a Fragment, this throws RuntimeException before
     * any request is queued. A Fragment that is not attached yet gives a null context, and that
     * null is passed on as it is.
     */
    public CurrentPositionRequest(CurrentPositionRequestCallBack callBack) {

        this.callBack = callBack;

        Context context;

        if (callBack instanceof Context) {
            context = (Context) callBack;
        } else if (callBack instanceof Fragment) {
            context = ((Fragment) callBack).getContext();
        } else {
            throw new RuntimeException("callBack must be Context");
        }

        RequestQueue requestQueue = MyVolley.getRequestQueue();

        try {
            JSONObject jsonObject = new JSONObject();

            requestQueue.add(new MyPostRequest(context,
                    true,
                    requestUrl, jsonObject, new Consumer<Object>() {
                @Override
                public void accept(Object response) {
                    if (response instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) response;
                        // Gson fills CallBackPosition by field name, so the reply's keys must be
                        // myCode and list, and each list entry's keys must be name and code.
                        CallBackPosition callBackPosition = MyGson.gson().fromJson(jsonObject.toString(),
                                CallBackPosition.class);
                        callBack.callBackCurrentPositionRequest(callBackPosition);
                    } else {
                        Log.e("ERROR", requestUrl + "response is not JsonArray !");
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {

                }
            }));
        } catch (Exception e) {
            Log.e("ServicePeopleRequest", e.toString());
        }
    }
}
