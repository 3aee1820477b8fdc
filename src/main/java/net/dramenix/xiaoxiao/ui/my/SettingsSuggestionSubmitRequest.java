/*
 * Sends the feedback text as the JSON field "content" in a POST to the saveAdvice endpoint through
 * MyPostRequest on the shared Volley queue. On success it calls handleSubmitSuccess on the given
 * activity.
 */
package net.dramenix.xiaoxiao.ui.my;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Consumer;

import com.android.volley.RequestQueue;

import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.request.MyPostRequest;
import net.dramenix.xiaoxiao.support.MyVolley;

import org.json.JSONObject;

public class SettingsSuggestionSubmitRequest {

    /**
     * Built once when the class loads, from Server.getUrl().
     */
    private static final String requestUrl = Server.getUrl() + "/user/saveAdvice";

    public static void request(Context context, SettingsSuggestionActivity activity, String suggestion) {
        RequestQueue queue = MyVolley.getRequestQueue();
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("content", suggestion);
            MyPostRequest request = new MyPostRequest(context, true, requestUrl, jsonParam,
                    new Consumer<Object>() {
                        @Override
                        public void accept(Object object) {
                            activity.handleSubmitSuccess();
                        }
                    });
            queue.add(request);
        } catch (Exception e) {
            Log.e("ServiceAgreementRequest", e.toString());
        }
    }
}
