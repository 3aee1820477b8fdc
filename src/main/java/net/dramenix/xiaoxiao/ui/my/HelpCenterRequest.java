/*
 * Loads one page of entries that carry a fixed label and passes them to
 * SettingsHelpCenterActivity. request builds a paged query body and queues a MyPostRequest on the
 * shared Volley queue. A JSON array reply becomes a list of PageObject through Gson before
 * activity.handleResult is called. The caller chooses the page number, and the one-argument
 * builder fixes the page size at 10.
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
import org.json.JSONTokener;

public class HelpCenterRequest {
    private static final String requestUrl = Server.getUrl() + "/page/search";

    /**
     * pageNum is sent as given, without a range check; non-array replies and parse errors produce
     * no callback.
     */
    public static void request(Context context,
                               final SettingsHelpCenterActivity activity,
                               int pageNum) {
        RequestQueue queue = MyVolley.getRequestQueue();

        try {
            JSONObject jsonBody = buildRequestObject(pageNum);
            queue.add(new MyPostRequest(
                    context,
                    true,
                    requestUrl,
                    jsonBody,
                    new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            try {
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

    private static JSONObject buildRequestObject(int pageNum) {
        // Fixes the page size at 10 entries per request.
        return buildRequestObject(pageNum, 10);
    }

    /**
     * Builds
     * {"page":{"label":L},"pageable":{"page":n,"size":s,"sort":{"asc":["title"],"desc":["createAt"]}}};
     * for example, pageNum 2 gives page 2 and size 10. Returns null if any put throws
     * JSONException.
     */
    private static JSONObject buildRequestObject(int pageNum, int size) {
        try {
            JSONObject jsonBody = new JSONObject();
            // pageable condition
            JSONObject pageCondition = new JSONObject();
            pageCondition.put("label", "帮助中心");
            // pagable of page
            JSONObject pagable = new JSONObject();
            pagable.put("page", pageNum);
            pagable.put("size", size);
            JSONObject sortObject = new JSONObject();
            // sortObject is attached before it is filled. This works because put stores the
            // reference, so the later asc and desc entries still appear in the body.
            pagable.put("sort", sortObject);
            // asc & desc
            sortObject.put("asc", new JSONArray(new JSONTokener("[\"title\"]")));
            sortObject.put("desc", new JSONArray(new JSONTokener("[\"createAt\"]")));

            jsonBody.put("page", pageCondition);
            jsonBody.put("pageable", pagable);
            return jsonBody;
        } catch (JSONException e) {
            Log.e("json", "buildRequestObject ERROR!");
            return null;
        }
    }
}
