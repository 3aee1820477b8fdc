package net.dramenix.xiaoxiao.ui.my;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;

import net.dramenix.xiaoxiao.constant.Local;
import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.support.MyOkHttpClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the avatar picture as the multipart part "file" with the access token. The reply,
 * {code, data: the avatar's server path}, goes to MyInfoEditActivity.handleResponse.
 */
public class MyAvatarUploadRequest {
    private static final String TAG = "MyAvatarUploadRequest";

    public static void upload(File file, MyInfoEditActivity activity) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.get("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder()
                .header("Access-Token", Local.getAccessToken())
                .url(Server.getApiUrl("/user/uploadAvatar"))
                .post(body)
                .build();
        MyOkHttpClient.get().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, e.toString());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                activity.handleResponse(call, response);
            }
        });
    }
}
