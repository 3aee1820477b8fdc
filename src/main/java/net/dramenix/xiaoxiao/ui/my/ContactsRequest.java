/*
 * Asks the server for contact numbers with an empty JSON body and reports them through
 * ContactsRequestCallback. The constructor itself queues a MyPostRequest on the shared Volley
 * queue, so creating the object is what sends the request. A JSON array reply is read by position:
 * index 0 is the phone, 1 is qq and 2 is wechat.
 */
package net.dramenix.xiaoxiao.ui.my;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Consumer;

import com.android.volley.RequestQueue;

import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.request.MyPostRequest;
import net.dramenix.xiaoxiao.support.MyVolley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsRequest {
    /**
     * Instance field, so the URL is built from Server.getUrl() each time a request object is
     * created.
     */
    private String requestUrl = Server.getUrl() + "/user/findNumberV2";

    public ContactsRequest(Context context,
                           final ContactsRequestCallback callback) {
        RequestQueue queue = MyVolley.getRequestQueue();

        try {
            JSONObject jsonBody = new JSONObject();
            queue.add(new MyPostRequest(
                    context,
                    true,
                    requestUrl,
                    jsonBody,
                    new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            // Replies that are not arrays are dropped without calling the
                            // callback.
                            if(o instanceof JSONArray) {
                                JSONArray data = (JSONArray) o;
                                // If the array has fewer than three elements, getString throws,
                                // the exception is swallowed and setContacts is not called. For
                                // example, a two-element array leaves the screen's texts as they
                                // were.
                                try {
                                    String phone = data.getString(0);
                                    String qq = data.getString(1);
                                    String wechat = data.getString(2);
                                    callback.setContacts(phone, qq, wechat);
                                } catch (JSONException e) {

                                }
                            }
                        }
                    }));
        } catch (Exception e) {
            Log.e("ServicePeopleRequest", e.toString());
        }
    }
}
