/*
 * Sends a position code to the server as an authenticated POST as soon as it is constructed. A
 * String reply goes back to the PositionSelectActivity together with the submitted code.
 * Non-string replies, server errors and failures to build the request are only logged.
 */
package net.dramenix.xiaoxiao.request;

import android.util.Log;

import androidx.core.util.Consumer;

import com.android.volley.RequestQueue;

import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.support.MyVolley;
import net.dramenix.xiaoxiao.ui.common.PositionSelectActivity;

import org.json.JSONObject;

public class SubmitCurrentPositionRequest {

  private String requestUrl;

  public SubmitCurrentPositionRequest(
          PositionSelectActivity activity,
          int code) {
    this.requestUrl = Server.getUrl() + "/position/updatePositionCode";
    RequestQueue requestQueue = MyVolley.getRequestQueue();
    try {
      JSONObject body = new JSONObject();
      body.put("code", code);
      Consumer<Object> onSuccess = new Consumer<Object>() {
        @Override
        public void accept(Object o) {
          // Any data value other than a String, including null, counts as an error.
          if (o instanceof String) {
            activity.handlePositionCodeSubmit(code, (String) o);
          } else {
            onError();
          }
        }
      };
      Runnable onError = new Runnable() {
        @Override
        public void run() {
          onError();
        }
      };

      requestQueue.add(new MyPostRequest(activity, true, requestUrl, body, onSuccess, onError));
    } catch (Exception e) {
      onError();
      Log.e("ServicePeopleRequest", e.toString());
    }
  }

  /**
   * Logs the URL followed by ERROR; the activity is not told about the failure.
   */
  private void onError() {
    Log.e("ERROR", this.requestUrl + "ERROR");
  }
}
