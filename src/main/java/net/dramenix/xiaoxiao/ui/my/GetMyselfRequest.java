/*
 * Posts an empty JSON body to the server's getMyself path and passes the reply to MyFragment.
 * Constructing the object queues the MyPostRequest on the shared Volley queue. A JSON object reply
 * is converted by Gson into a UserDto and given to myFragment.handleUserDto.
 */
package net.dramenix.xiaoxiao.ui.my;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Consumer;

import com.android.volley.RequestQueue;

import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.request.MyPostRequest;
import net.dramenix.xiaoxiao.support.MyVolley;

import org.json.JSONObject;

public class GetMyselfRequest {
    /**
     * Built per instance from Server.getUrl() when the object is created.
     */
    private String requestUrl = Server.getUrl() + "/user/getMyself";

    public GetMyselfRequest(Context context,
                            final MyFragment myFragment) {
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
                            try {
                                // Any other reply type, such as an array, is ignored. Gson errors
                                // and exceptions thrown from handleUserDto are caught and only
                                // printed.
                                if (o instanceof JSONObject) {
                                    UserDto userDto = MyGson.gson().fromJson(
                                            o.toString(),
                                            UserDto.class);
                                    myFragment.handleUserDto(userDto);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }));
        } catch (Exception e) {
            Log.e("GetMyselfRequest", e.toString());
        }
    }
}
