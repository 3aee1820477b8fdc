/*
 * Receives a download's total size, progress, finished file path or failure reason; alreadyExist
 * logs, then calls complete by default.
 */
package net.dramenix.xiaoxiao.v3.version;

import android.util.Log;

public interface DownloadListener {
    void start(long max);

    void loading(long progress);

    void complete(String apkFilePath);

    void fail(String reason);

    default void alreadyExist(String apkFilePath) {
        Log.d("DownloadListener", apkFilePath + "alreadyExist, to complete listener !");
        complete(apkFilePath);
    }
}
