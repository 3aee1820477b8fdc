/*
 * Queries the server for the latest app release and passes it to VersionCheckActivity. An empty
 * JSON body is posted through the shared Volley queue. On success, six fields of the returned JSON
 * object are copied into an AppVersionResponse and handed to doWithAppVersionResponse.
 */
package net.dramenix.xiaoxiao.v3.version.request;

import android.util.Log;
import android.widget.Toast;

import androidx.core.util.Consumer;

import com.android.volley.RequestQueue;

import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.request.MyPostRequest;
import net.dramenix.xiaoxiao.support.MyVolley;
import net.dramenix.xiaoxiao.v3.version.VersionCheckActivity;
import net.dramenix.xiaoxiao.v3.version.response.AppVersionResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLatestAppVersionRequest {
    /**
     * Built once when the class loads, so it holds whatever Server.getUrl() returned at that
     * moment.
     */
    private static String requestUrl = Server.getUrl() + "/v3/app-latest";

    public static void request(final VersionCheckActivity activity) {
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        try {
            JSONObject params = new JSONObject();
            requestQueue.add(new MyPostRequest(activity, true, requestUrl, params,
                    new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            Log.d("d", MyGson.gson().toJson(o));
                            try {
                                // Results that are not a JSONObject are dropped without calling
                                // the activity.
                                if (o instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) o;
                                    AppVersionResponse response = new AppVersionResponse();
                                    // Every key is required: a missing or mistyped field throws
                                    // JSONException, which shows a long toast and skips the
                                    // activity callback.
                                    response.versionCode = jsonObject.getLong("versionCode");
                                    response.versionName = jsonObject.getString("versionName");
                                    // The "T" separator of an ISO-style timestamp becomes a space,
                                    // so a value like "<date>T<time>" is displayed as "<date>
                                    // <time>".
                                    response.releaseTime = jsonObject.getString("releaseTime").replace('T', ' ');
                                    response.downloadUrl = jsonObject.getString("downloadUrl");
                                    response.appName = jsonObject.getString("appName");
                                    response.md5sum = jsonObject.getString("md5sum");
                                    activity.doWithAppVersionResponse(response);
                                }
                            } catch (JSONException error) {
                                Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {

                        }
                    }
            ));
        } catch (Exception e) {
            // Failures while building or queueing the request are only logged, and the activity
            // gets no callback.
            Log.e("GetLatestAppV"
                    , e.toString());
        }
    }
}
