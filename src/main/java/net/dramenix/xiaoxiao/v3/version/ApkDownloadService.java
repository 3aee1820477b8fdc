/*
 * Downloads a file to a given path in a started service, checks it against an expected MD5 and
 * reports each stage as an EventBus event. onStartCommand reads the url, path and MD5 from the
 * intent, takes a static flag so a second request is dropped while one runs, and asks for the
 * remote size with a HEAD request. That size is compared with any local file: a same-size file
 * with a matching MD5 ends at once, otherwise a GET with a Range header asks for the bytes after
 * the local part. The GET's response handler writes the body into the file, checks the MD5 and
 * calls the listener, whose complete and fail clear the flag and stop the service.
 */
package net.dramenix.xiaoxiao.v3.version;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dramenix.xiaoxiao.v3.version.event.DownloadCompleteEvent;
import net.dramenix.xiaoxiao.v3.version.event.DownloadFailEvent;
import net.dramenix.xiaoxiao.v3.version.event.DownloadLoadEvent;
import net.dramenix.xiaoxiao.v3.version.event.DownloadStartEvent;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class ApkDownloadService extends Service {

    /**
     * Intent extra keys: the url to fetch, the local target path, and the expected MD5 in hex,
     * compared ignoring case.
     */
    public static final String INTENT_STRING_APP_DOWNLOAD_URL = "app_download_url";
    public static final String INTENT_STRING_APK_FILE_PATH = "apk_file_path";
    public static final String INTENT_STRING_MD5 = "md5";

    /**
     * Static, so it holds across service instances. It is set when a start request is taken and
     * cleared by complete or fail, or at once when the request has no url.
     */
    private static final AtomicBoolean downloading = new AtomicBoolean(false);

    /**
     * Turns callbacks into EventBus posts; complete and fail also release the downloading flag and
     * stop the service.
     */
    DownloadListener listener = new DownloadListener() {
        @Override
        public void start(final long max) {
            // max is the total expected size of the file, not just the bytes still to fetch.
            DownloadStartEvent downloadStartEvent = new DownloadStartEvent();
            downloadStartEvent.max = max;
            EventBus.getDefault().post(downloadStartEvent);
        }

        @Override
        public void loading(final long progress) {
            // Each progress value becomes its own event, so subscribers receive one event per
            // report.
            DownloadLoadEvent downloadLoadEvent = new DownloadLoadEvent();
            downloadLoadEvent.progress = progress;
            EventBus.getDefault().post(downloadLoadEvent);
        }

        @Override
        public void complete(String apkFilePath) {
            DownloadCompleteEvent downloadCompleteEvent = new DownloadCompleteEvent();
            downloadCompleteEvent.apkFilePath = apkFilePath;
            EventBus.getDefault().post(downloadCompleteEvent);
            // The flag is cleared only after the event is posted, so a subscriber running on this
            // thread still sees the download as running.
            downloading.set(false);
            ApkDownloadService.this.stopSelf();
        }

        @Override
        public void fail(String reason) {
            DownloadFailEvent downloadFailEvent = new DownloadFailEvent();
            downloadFailEvent.what = reason;
            EventBus.getDefault().post(downloadFailEvent);
            downloading.set(false);
            ApkDownloadService.this.stopSelf();
        }
    };

    /**
     * Static, so other components can check for a running download without binding; onBind returns
     * null.
     */
    public static boolean isDownloading() {
        return downloading.get();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        // The start mode is the one Service's default implementation chooses, returned unchanged
        // on every path.
        int startMode = super.onStartCommand(intent, flags, startId);

        // While a download runs, a new start request is dropped, as is a sticky restart, which
        // brings no intent. Taking the flag here also drops a second request made before the
        // first one's HEAD answers.
        if (intent == null || downloading.getAndSet(true)) {
            this.stopSelf();
            return startMode;
        }

        // Read only after the flag is taken; a missing extra comes back as null.
        String url = intent.getStringExtra(INTENT_STRING_APP_DOWNLOAD_URL);
        String apkFilePath = intent.getStringExtra(INTENT_STRING_APK_FILE_PATH);
        String md5 = intent.getStringExtra(INTENT_STRING_MD5);

        if (StringUtils.isNotEmpty(url)) {

            // The HEAD answer arrives on an OkHttp background thread, so everything in this
            // callback runs off the main thread.
            getRemoteFileLength(url, new RemoteLengthCallBack() {
                @Override
                public void onRemoteFileLengthBytes(final long remoteBytes) {
                    // 如果 文件已存在且文件MD5 符合【完成】
                    long nativeFileBytes = 0L;

                    // A missing content-length header arrives here as -1, which fails at once
                    // without touching the local file.
                    if (remoteBytes <= 0) {
                        listener.fail("RemoteBytes: " + remoteBytes);
                        return;
                    }

                    // A file the same size as the remote one with a matching MD5 is reported done.
                    // Same size with a different MD5 falls through to the ranged download. A file
                    // larger than the remote one is recreated empty and fetched from the start.
                    File nativeFile = new File(apkFilePath);
                    if (nativeFile.exists()) {
                        nativeFileBytes = nativeFile.length();
                        if (nativeFileBytes == remoteBytes) {
                            // If reading the file throws, the error is logged and the ranged
                            // download still follows.
                            try (InputStream fileIn = new FileInputStream(nativeFile)) {
                                String nativeFileMd5 = DigestUtils.md5Hex(fileIn);
                                //<editor-fold desc="检查文件MD5">
                                if (StringUtils.equalsIgnoreCase(md5, nativeFileMd5)) {
                                    // start is posted first so listeners get a size before
                                    // completion; alreadyExist falls through to complete, which
                                    // clears the flag and stops the service.
                                    listener.start(remoteBytes);
                                    listener.alreadyExist(apkFilePath);
                                    ApkDownloadService.this.stopSelf();
                                    return;
                                }
                                //</editor-fold>
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if (nativeFileBytes > remoteBytes) {
                            if (nativeFile.delete()) {
                                // After a successful delete the range starts at 0; the empty file
                                // is created again so the later code finds it present.
                                nativeFileBytes = 0L;
                                try {
                                    nativeFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    //====================================================================================
                    //    原生文件 与服务端完全不匹配，或 原生文件所占用空间比远端校验文件长度还要多
                    //    原生文件  <=  远端文件（0，1）
                    //    断点续传
                    //====================================================================================
                    // 以流的方式下载文件,存储方案
                    Callback callback = new Callback() {
                        @Override
                        public void onFailure(final Call call, final IOException e) {
                            if (listener != null) {
                                listener.fail(e.toString());
                            }
                        }

                        @Override
                        public void onResponse(final Call call, final Response response) throws IOException {
                            InputStream in = null;
                            RandomAccessFile savedFile = null;
                            BufferedInputStream bufferedIn = null;

                            ResponseBody body = response.body();
                            long responseLength = body.contentLength();

                            // Length and MD5 are read again at response time rather than taken
                            // from the HEAD step.
                            boolean same = false;
                            long nativeFileLength = 0;
                            String nativeFileMD5 = "";
                            File file = new File(apkFilePath);
                            if (file.exists()) {
                                nativeFileLength = file.length();
                                try (InputStream fileIn = new FileInputStream(file)) {
                                    nativeFileMD5 = DigestUtils.md5Hex(fileIn);
                                }
                                same = StringUtils.equalsIgnoreCase(md5, nativeFileMD5);
                            }

                            // For example, with 300 local bytes and a 206 answer whose content
                            // length is 700, listeners get start(1000). A local file whose MD5
                            // already matches, or a zero-length body, ends here without writing.
                            if (!same && responseLength != 0) {
                                listener.start(responseLength + nativeFileLength);
                            } else {
                                if (listener != null) {
                                    // With no expected MD5 an empty body counts as done; otherwise
                                    // a non-matching file with nothing more to fetch fails.
                                    if (same || StringUtils.isEmpty(md5)) {
                                        listener.complete(String.valueOf(file.getAbsoluteFile()));
                                    } else {
                                        listener.fail("MD5 mismatch");
                                    }
                                }
                                // The body is never read on this path, so the response is closed
                                // here.
                                response.close();
                                return;
                            }

                            try {
                                // An error status's body is no part of the file.
                                if (!response.isSuccessful()) {
                                    throw new IOException("HTTP " + response.code());
                                }
                                byte[] buffer = new byte[2048];

                                in = body.byteStream();
                                bufferedIn = new BufferedInputStream(in);

                                // append to the already downloaded part, or write over it
                                savedFile = new RandomAccessFile(file, "rwd");
                                // Opened in "rwd" mode, so each write's content reaches storage
                                // before returning. A 206 answer holds the bytes after the local
                                // part, so the seek puts them there; a server that ignored the
                                // range sends the whole file, which is written from the start.
                                savedFile.seek(response.code() == 206 ? nativeFileLength : 0);

                                int len;
                                while ((len = bufferedIn.read(buffer)) != -1) {
                                    savedFile.write(buffer, 0, len);
                                }
                                // The whole file is hashed after the last write, so the check
                                // covers the earlier local part as well as the new bytes.
                                if (matchesExpectedMd5(file, md5)) {
                                    if (listener != null) {
                                        listener.complete(String.valueOf(file.getAbsoluteFile()));
                                    }
                                } else {
                                    // The bad file is removed, so the next start finds no file and
                                    // asks for the range from byte 0.
                                    file.delete();
                                    if (listener != null) {
                                        listener.fail("MD5 mismatch");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.fail(e.getMessage());
                                }
                            } finally {
                                try {
                                    if (in != null) {
                                        in.close();
                                    }
                                    if (bufferedIn != null) {
                                        bufferedIn.close();
                                    }
                                    if (savedFile != null) {
                                        savedFile.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };

                    download(url, listener, nativeFileBytes, callback);
                }
            });
        } else {
            downloading.set(false);
        }
        return startMode;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * Sends a GET with a Range header starting at startsPoint, for example "bytes=300-" for 300
     * local bytes. The network interceptor wraps each response body in DownloadResponseBody with
     * that offset and the listener. A new client is built per call, and the call runs
     * asynchronously, handing its answer to callback.
     */
    public Call download(final String url, final DownloadListener downloadListener, final long startsPoint, final Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .header("RANGE", "bytes=" + startsPoint + "-")
                .build();
        Interceptor interceptor = new Interceptor() {
            @NonNull
            @Override
            public Response intercept(@NonNull final Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder()
                        .body(new DownloadResponseBody(response, startsPoint, downloadListener))
                        .build();
            }
        };
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(interceptor)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);
        return call;
    }

    private static boolean matchesExpectedMd5(final File file, final String md5) throws IOException {
        // StringUtils.isEmpty is true for null as well as "", so a request with no MD5 extra
        // accepts any file.
        if (StringUtils.isEmpty(md5)) {
            return true;
        }
        try (InputStream fileIn = new FileInputStream(file)) {
            return StringUtils.equalsIgnoreCase(md5, DigestUtils.md5Hex(fileIn));
        }
    }

    /**
     * A HEAD request for the size. On network failure callBack is not called and a fail event is
     * posted.
     */
    private void getRemoteFileLength(final String url, final RemoteLengthCallBack callBack) {

        // A plain client with no interceptor, since only the headers of the answer are needed.
        OkHttpClient client = new OkHttpClient.Builder().build();

        Request request = new Request.Builder()
                .head()
                .url(url)
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                Log.d("IOException", e.toString());
                listener.fail(e.toString());
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                String contentLength = "-1";
                // OkHttp looks headers up ignoring case; an absent header yields the default "-1".
                String header = response.header("content-length", "-1");
                if (header != null) {
                    contentLength = header;
                }

                if (callBack != null) {
                    // The parsed length goes to the callback unchecked; non-positive values are
                    // rejected there.
                    long bytes = Long.parseLong(contentLength);
                    callBack.onRemoteFileLengthBytes(bytes);
                }
            }
        };

        client.newCall(request).enqueue(callback);
    }
}
