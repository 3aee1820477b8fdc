/*
 * Posts a wristband's heart-rate and blood-pressure limits as an authenticated update as soon as
 * it is constructed. On success, the reply's data goes to the activity's handleUpdateSuccess.
 * Server errors and transport failures end in handleUpdateError, and so do exceptions while
 * building the body, through the catch block.
 */
package net.dramenix.xiaoxiao.request;

import android.util.Log;

import androidx.core.util.Consumer;

import com.android.volley.RequestQueue;

import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.support.MyVolley;
import net.dramenix.xiaoxiao.ui.common.WristbandMinMaxActivity;
import net.dramenix.xiaoxiao.ui.health.Wristband;

import org.json.JSONObject;

public class WristbandMaxMinRequest {

  private String requestUrl;

  public WristbandMaxMinRequest(WristbandMinMaxActivity activity, Wristband wristband) {
    this.requestUrl = Server.getUrl() + "/wristband/update";
    RequestQueue requestQueue = MyVolley.getRequestQueue();
    try {
      JSONObject wristbandObject = new JSONObject();
      wristbandObject.put("id", wristband.id);
      wristbandObject.put("heartRateMax", wristband.heartRateMax);
      wristbandObject.put("heartRateMin", wristband.heartRateMin);
      wristbandObject.put("diastolicPressureMax", wristband.diastolicPressureMax);
      wristbandObject.put("diastolicPressureMin", wristband.diastolicPressureMin);
      wristbandObject.put("systolicPressureMax", wristband.systolicPressureMax);
      wristbandObject.put("systolicPressureMin", wristband.systolicPressureMin);

      // The body has the shape {"wristband": {"id": ..., "heartRateMax": ...}}, not the bare field
      // object.
      JSONObject body = new JSONObject();
      body.put("wristband", wristbandObject);
      Consumer<Object> onSuccess = new Consumer<Object>() {
        @Override
        public void accept(Object o) {
          // The value o may be null or any JSON type; it is passed on without a type check.
          activity.handleUpdateSuccess(o);
        }
      };
      Runnable onError = new Runnable() {
        @Override
        public void run() {
          activity.handleUpdateError();
        }
      };
      requestQueue.add(new MyPostRequest(activity, true, requestUrl, body, onSuccess, onError));
    } catch (Exception e) {
      activity.handleUpdateError();
      Log.e("ServicePeopleRequest", e.toString());
    }
  }
}
