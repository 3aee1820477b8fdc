/*
 * Fetches the pages that carry a fixed label from the server and hands them to
 * SettingsAboutUsActivity. request builds a one-key JSON body and queues a MyPostRequest on the
 * shared Volley queue. When the reply is a JSON array, Gson turns it into a list of PageObject
 * before activity.handleResult is called. Replies of any other type are ignored, and conversion or
 * request errors are only logged or printed, not rethrown.
 */
package net.dramenix.xiaoxiao.ui.my;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Consumer;

import com.android.volley.RequestQueue;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.request.MyPostRequest;
import net.dramenix.xiaoxiao.support.MyVolley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsRequest {
    /**
     * Static final, so it is built once when the class loads, from whatever Server.getUrl()
     * returned then.
     */
    private static final String requestUrl = Server.getUrl() + "/page/findByLabel";

    public static void request(Context context,
                               final SettingsAboutUsActivity activity) {
        RequestQueue queue = MyVolley.getRequestQueue();

        try {
            JSONObject jsonBody = buildRequestObject();
            queue.add(new MyPostRequest(
                    context,
                    true,
                    requestUrl,
                    jsonBody,
                    new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            try {
                                // Only an array reply is handled; an object or any other value
                                // passes through without a callback.
                                if (o instanceof JSONArray) {
                                    List<PageObject> pages = MyGson.gson().fromJson(
                                            o.toString(),
                                            new TypeToken<List<PageObject>>(){}.getType());
                                    activity.handleResult(pages);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }));
        } catch (Exception e) {
            Log.e("ServiceAgreementRequest", e.toString());
        }
    }

    /**
     * Returns null if JSONObject.put throws, and request then passes that null as the body.
     */
    private static JSONObject buildRequestObject() {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("label", "关于我们");

            return jsonBody;
        } catch (JSONException e) {
            Log.e("json", "buildRequestObject ERROR!");
            return null;
        }
    }
}
