/*
 * Fetches the user's camera list and reports the outcome to a Handler. Creating the object queues
 * a POST with an empty JSON body. The result comes back as a Message whose what field holds one of
 * CameraFragment's success or error codes.
 */
package net.dramenix.xiaoxiao.ui.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.util.Consumer;

import com.android.volley.RequestQueue;

import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.request.MyPostRequest;
import net.dramenix.xiaoxiao.support.MyVolley;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraRequest {

    private String requestUrl;

    public CameraRequest(Context context, Handler handler) {
        requestUrl = Server.getUrl() + "/camera/findByUserId";
        RequestQueue queue = MyVolley.getRequestQueue();
        // One Message is shared by every outcome path below; whichever path runs fills in what and
        // obj, then sends it.
        Message message = new Message();
        try {
            JSONObject jsonObject = new JSONObject();
            MyPostRequest request = new MyPostRequest(context, true, requestUrl, jsonObject, new Consumer<Object>() {
                @Override
                public void accept(Object resp) {
                    // Only a JSONArray counts as success, and the array travels in obj for the
                    // fragment to parse; any other reply, such as a JSONObject, is reported as an
                    // error without data.
                    if (resp instanceof JSONArray) {
                        // Send successful message
                        message.what = CameraFragment.MESSAGE_CUSTOM_CAMERA_REQUEST_SUCCESS;
                        message.obj = resp;
                    } else {
                        // Send error message
                        message.what = CameraFragment.MESSAGE_CUSTOM_CAMERA_REQUEST_ERROR;
                    }
                    handler.sendMessage(message);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Send error message
                    message.what = CameraFragment.MESSAGE_CUSTOM_CAMERA_REQUEST_ERROR;
                    handler.sendMessage(message);
                }
            });
            queue.add(request);
        } catch (Exception e) {
            // Send error message
            message.what = CameraFragment.MESSAGE_CUSTOM_CAMERA_REQUEST_ERROR;
            // Setup errors go through the same handler, so the caller gets an error message in
            // this case too.
            handler.sendMessage(message);
            Log.e("ServicePeopleRequest", e.toString());
        }
    }


}
