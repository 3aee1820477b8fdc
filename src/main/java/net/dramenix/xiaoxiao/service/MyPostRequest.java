/*
 * Volley JSON POST that unwraps the server's code/message/data reply and passes data to onSuccess
 * only when code is 200, whether as a number or a string. This variant has no error callback, so
 * other codes, parse errors and network failures only show a short Toast when a Context is given.
 * With needToken set, getHeaders sends only an Access-Token header, read when Volley asks for
 * headers.
 */
package net.dramenix.xiaoxiao.service;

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
   * Set once by the private constructor and read in getHeaders.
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
                  // A reply without a code field is ignored completely.
                  if (response.has("code")) {
                    if (String.valueOf(response.get("code")).equals("200")) {
                      onSuccess.accept(response.opt("data"));
                    } else {
                      if (context != null) {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                      }
                    }
                  }
                } catch (Exception e) {
                  // Catches a missing message as well as exceptions thrown by onSuccess.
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


  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    if (!this.needToken) {
      return super.getHeaders();
    }

    // Replaces the parent's headers instead of adding to them, so Access-Token is the only header
    // sent.
    Map<String, String> params = new LinkedHashMap<>();
    params.put("Access-Token", Local.getAccessToken());
    return params;
  }
}
