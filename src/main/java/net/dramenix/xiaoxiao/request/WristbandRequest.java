/*
 * Requests a list of wristbands with an authenticated POST carrying an empty JSON body, started in
 * the constructor. When data is a JSON array, Gson decodes it into WristbandDto objects and the
 * list goes to the fragment. Server errors, transport failures and exceptions while building the
 * request deliver the shared empty list instead.
 */
package net.dramenix.xiaoxiao.request;

import android.util.Log;

import androidx.core.util.Consumer;

import com.android.volley.RequestQueue;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.support.MyVolley;
import net.dramenix.xiaoxiao.ui.health.WristbandDto;
import net.dramenix.xiaoxiao.ui.health.WristbandFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class WristbandRequest {

  private String requestUrl;

  /**
   * One instance is shared by every failure path, so a change a receiver makes to it would show up
   * in later failures.
   */
  private static final List<WristbandDto> EMPTY_LIST = new ArrayList<>(0);

  public WristbandRequest(WristbandFragment fragment) {
    this.requestUrl = Server.getUrl() + "/wristband/findByUserIdWithAccountId";
    RequestQueue requestQueue = MyVolley.getRequestQueue();
    try {
      JSONObject body = new JSONObject();
      Consumer<Object> onSuccess =
              new Consumer<Object>() {
                @Override
                public void accept(Object o) {
                  // A data value that is not an array, including null, is only logged; in that
                  // case the fragment gets no callback.
                  if (o instanceof JSONArray) {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds WristbandDto elements rather than maps.
                    List<WristbandDto> wristbands = MyGson.gson().fromJson(o.toString(), new TypeToken<List<WristbandDto>>() {
                    }.getType());
                    fragment.handleWristbandResult(wristbands);
                  } else {
                    Log.e("ERROR", requestUrl + "response is not JsonArray !");
                  }
                }
              };
      Runnable onError =
              new Runnable() {
                @Override
                public void run() {
                  fragment.handleWristbandResult(EMPTY_LIST);
                }
              };
      requestQueue.add(new MyPostRequest(fragment.getContext(), true, requestUrl, body, onSuccess, onError));
    } catch (Exception e) {
      fragment.handleWristbandResult(EMPTY_LIST);
      Log.e("ServicePeopleRequest", e.toString());
    }
  }

}
