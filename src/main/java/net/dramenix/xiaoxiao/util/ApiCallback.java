/*
 * Turns an OkHttp response into a call to onResponseSuccess with the reply's data element, or a
 * call to show with an error message. Subclasses implement onResponseSuccess and may override
 * show, which does nothing here. Both run on OkHttp's callback thread. Network failures and null
 * bodies reach neither method.
 */
package net.dramenix.xiaoxiao.util;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base OkHttp callback that unwraps the server reply. A code of "200" passes data to
 * onResponseSuccess, and any other code, or none, shows the message ("服务器错误" if it has none).
 */
public abstract class ApiCallback implements Callback {
    private final static String TAG = "ApiCallback";

    @Override
    public void onFailure(@NonNull Call call, IOException e) {
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

        ResponseBody body = response.body();
        if (body != null) {
            // string() reads the whole body into memory and can be called only once per response.
            String json = body.string();

            try {
                JsonElement jsonElement = JsonParser.parseString(json);
                // A reply that parses to an array or a primitive calls neither method.
                if (jsonElement.isJsonObject()) {
                    JsonElement code = jsonElement.getAsJsonObject().get("code");
                    // getAsString turns a numeric code into text, so both 200 and "200" count as
                    // success.
                    if (code != null && Objects.equals("200", code.getAsString())) {
                        JsonElement data = jsonElement.getAsJsonObject().get("data");
                        onResponseSuccess(data);
                    } else {
                        JsonElement message = jsonElement.getAsJsonObject().get("message");
                        Log.d(TAG, "message: " + message);
                        show(message == null ? "服务器错误" : message.getAsString());
                    }
                }
            } catch (JsonSyntaxException e) {
                Log.d(TAG, e.toString());
                show("服务器错误");
            }
        }
    }

    protected abstract void onResponseSuccess(JsonElement data);

    public void show(String message) {

    }
}
