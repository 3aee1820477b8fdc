/*
 * Asks the server for the people matching the activity's service item name and hands the result to
 * the activity's handleServicePeople as a JSONArray. The constructor builds the body under the key
 * serviceItemName and queues a Volley POST. The activity also receives an empty array when the
 * error runnable given to MyPostRequest runs, or when building or queuing the request throws.
 */
package net.dramenix.xiaoxiao.ui.service.request;

import android.util.Log;

import androidx.core.util.Consumer;

import com.android.volley.RequestQueue;

import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.request.MyPostRequest;
import net.dramenix.xiaoxiao.support.MyVolley;
import net.dramenix.xiaoxiao.ui.service.ServicePeopleActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicePeopleRequest {

    private String requestUrl = Server.getUrl() + "/nurse/findByServiceItemNameV2";

    public ServicePeopleRequest(ServicePeopleActivity activity) {
        RequestQueue requestQueue = MyVolley.getRequestQueue();

        try {
            JSONObject jsonObject = new JSONObject();
            // A JSONException from put lands in the catch below, which still calls the handler,
            // here with an empty array.
            jsonObject.put("serviceItemName", activity.itemServiceName());

            requestQueue.add(new MyPostRequest(activity,
                    true,
                    requestUrl, jsonObject, new Consumer<Object>() {
                @Override
                public void accept(Object response) {
                    // A reply of another type is only logged; unlike the failure paths, it gives
                    // the activity no call.
                    if (response instanceof JSONArray) { // JsonArray
                        JSONArray jsonArray = (JSONArray) response;
                        activity.handleServicePeople(jsonArray);
                    } else {
                        Log.e("ERROR", requestUrl + "response is not JsonArray !");
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    activity.handleServicePeople(new JSONArray());
                }
            }));
        } catch (Exception e) {
            activity.handleServicePeople(new JSONArray());
            Log.e("ServicePeopleRequest", e.toString());
        }
    }
}
