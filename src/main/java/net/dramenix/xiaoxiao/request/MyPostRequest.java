/*
 * Volley POST request that sends a JSON body, unwraps the server's code/message/data reply and can
 * add an Access-Token header. The public constructors build the response and error listeners and
 * pass them through the private constructor to JsonObjectRequest. A reply whose code is 200 passes
 * its data field to onSuccess. Other codes, parse failures and network errors show a short Toast
 * when a Context is given. Volley calls getHeaders when the request is sent, so the token is read
 * at that moment.
 */
package net.dramenix.xiaoxiao.request;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import net.dramenix.xiaoxiao.constant.Local;

import org.json.JSONObject;

public class MyPostRequest extends JsonObjectRequest {

  /**
   * Set at construction; when true, getHeaders replaces the default headers with only the
   * Access-Token header.
   */
  boolean needToken;

  private MyPostRequest(
          boolean needToken,
          String url,
          @Nullable JSONObject jsonRequest,
          Response.Listener<JSONObject> listener,
          @Nullable Response.ErrorListener errorListener) {
    super(Request.Method.POST, url, jsonRequest, listener, errorListener);
    this.needToken = needToken;
  }

  private MyPostRequest(
          String url,
          @Nullable JSONObject jsonRequest,
          Response.Listener<JSONObject> listener,
          @Nullable Response.ErrorListener errorListener) {
    this(false, url, jsonRequest, listener, errorListener);
  }

  public MyPostRequest(
          final Context context,
          boolean needToken,
          String url,
          @Nullable JSONObject jsonRequest,
          Consumer<Object> onSuccess) {
    this(needToken, url, jsonRequest,
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                try {
                  // A reply with no code field is dropped silently: no callback runs and no Toast
                  // appears.
                  if (response.has("code")) {
                    // String.valueOf makes both a numeric 200 and the string "200" match; if data
                    // is absent, opt hands null to onSuccess.
                    if (String.valueOf(response.get("code")).equals("200")) {
                      onSuccess.accept(response.opt("data"));
                    } else {
                      if (context != null) {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                      }
                    }
                  }
                } catch (Exception e) {
                  // Reached when message is missing (getString throws) or when onSuccess throws;
                  // the exception text is shown instead.
                  if (context != null) {
                    Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                  }
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                if (context != null) {
                  Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
                }
              }
            });
  }

  /**
   * Handles replies the same way as the constructor above, but also runs onError on non-200 codes,
   * caught exceptions and transport failures; a reply with no code still triggers neither
   * callback.
   */
  public MyPostRequest(
          final Context context,
          boolean needToken,
          String url,
          @Nullable JSONObject jsonRequest,
          Consumer<Object> onSuccess,
          Runnable onError) {
    this(needToken, url, jsonRequest,
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                try {
                  if (response.has("code")) {
                    if (String.valueOf(response.get("code")).equals("200")) {
                      onSuccess.accept(response.opt("data"));
                    } else {
                      if (context != null) {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                      }
                      onError.run();
                    }
                  }
                } catch (Exception e) {
                  if (context != null) {
                    Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                  }
                  // This also runs when onSuccess itself throws, so one reply can invoke both
                  // callbacks.
                  onError.run();
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                if (context != null) {
                  Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
                }
                onError.run();
              }
            });
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    if (!this.needToken) {
      return super.getHeaders();
    }

    // A new map is used instead of the parent's headers, so Access-Token is the only header sent;
    // the token is read each time Volley asks for headers.
    Map<String, String> params = new LinkedHashMap<>();
    params.put("Access-Token", Local.getAccessToken());
    return params;
  }
}
