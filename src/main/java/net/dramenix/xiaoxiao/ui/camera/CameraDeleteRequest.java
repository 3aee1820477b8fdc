/*
 * Deletes one camera on the server. Building the object posts {"id": id} to the delete endpoint at
 * once, and any reply then triggers a camera list refresh.
 */
package net.dramenix.xiaoxiao.ui.camera;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Consumer;

import com.android.volley.RequestQueue;

import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.request.MyPostRequest;
import net.dramenix.xiaoxiao.support.MyVolley;
import net.dramenix.xiaoxiao.ui.utils.CameraUtils;

import org.json.JSONObject;

public class CameraDeleteRequest {

    private String requestUrl;

    public CameraDeleteRequest(Context context, Long id) {
        requestUrl = Server.getUrl() + "/camera/deleteByIdAndUserId";
        RequestQueue queue = MyVolley.getRequestQueue();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            MyPostRequest request = new MyPostRequest(context, true, requestUrl, jsonObject, new Consumer<Object>() {
                @Override
                public void accept(Object resp) {
                    // Runs for any response object, so the list reloads without the reply body
                    // being checked.
                    CameraUtils.refreshCameras();
                }
            });
            queue.add(request);
        } catch (Exception e) {
            // Errors while building the JSON or queuing are only logged, and no refresh happens
            // then.
            Log.e("ServicePeopleRequest", e.toString());
        }
    }
}
