/*
 * Fetches the service agreement page by label and passes its HTML to the activity. It posts
 * `{"label": "服务协议"}` to the `/page/findByLabel` endpoint through `MyPostRequest` on the shared
 * Volley queue. It then takes the `content` string of the first element of the response array and
 * calls `handleResponse`.
 */
package net.dramenix.xiaoxiao.ui.common;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Consumer;

import com.android.volley.RequestQueue;

import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.request.MyPostRequest;
import net.dramenix.xiaoxiao.support.MyVolley;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceAgreementRequest {

    /**
     * Built once when the class loads, so a later change to `Server.getUrl()` is not picked up.
     */
    private static String requestUrl = Server.getUrl() + "/page/findByLabel";

    /**
     * 请求服务协议
     * @param context 请求上下文
     * @param activity 回调上下文
     */
    public static void request(Context context, ServiceAgreementActivity activity) {
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        //以标签的方式获取：服务协议
        try {
            JSONObject query = new JSONObject();
            query.put("label", "服务协议");
            requestQueue.add(new MyPostRequest(context, true, requestUrl, query, new Consumer<Object>() {
                @Override
                public void accept(Object response) {
                    try {
                        // A response that is not a non-empty JSONArray whose first element is a
                        // JSONObject is dropped without any callback.
                        if (response instanceof JSONArray) {
                            JSONArray responseArray = (JSONArray) response;
                            if (responseArray.length() > 0) {
                                Object page = responseArray.get(0);
                                if (page instanceof JSONObject) {
                                    // `getString` throws `JSONException` when `content` is
                                    // missing. The catch below prints it, and `handleResponse` is
                                    // not called.
                                    String content = ((JSONObject) page).getString("content");
                                    activity.handleResponse(content);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }));
        } catch (Exception exp) {
            // `JSONObject.put` declares `JSONException`; if building the query fails, it is logged
            // here and no request is queued.
            Log.e("ServiceAgreementRequest", exp.toString());
        }
    }
}
