/*
 * Requests the home page data with an empty JSON body and hands a JSON object reply straight to
 * MainV3Activity.loadDataV3CallBack. Other reply types are dropped, and errors while queueing are
 * logged.
 */
package net.dramenix.xiaoxiao.ui.my;

import android.util.Log;

import androidx.core.util.Consumer;

import com.android.volley.RequestQueue;

import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.request.MyPostRequest;
import net.dramenix.xiaoxiao.support.MyVolley;
import net.dramenix.xiaoxiao.v3.home.MainV3Activity;

import org.json.JSONObject;

public class HomePageV3Request {
    /**
     * Static, so it is computed once when the class loads; every call uses the URL that
     * Server.getUrl() returned at that time.
     */
    private static String requestUrl = Server.getUrl() + "/v3/homepage";

    public static void doRequest(MainV3Activity activity) {
        RequestQueue queue = MyVolley.getRequestQueue();

        try {
            JSONObject jsonObject = new JSONObject();
            queue.add(new MyPostRequest(
                    activity,
                    true,
                    requestUrl,
                    jsonObject,
                    new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            // The reply is passed on without parsing, leaving the activity to pull
                            // out the fields.
                            if(o instanceof JSONObject) {
                                JSONObject data = (JSONObject) o;
                                activity.loadDataV3CallBack(data);
                            }
                        }
                    }));
        } catch (Exception e) {
            Log.e("ServicePeopleRequest", e.toString());
        }
    }
}
