/*
 * Shows the installed app's version and asks the server for the latest release each time the
 * screen resumes. When the server's version code is higher, it offers a button that starts
 * ApkDownloadService with the download URL, a target path under the app's external "apk" folder
 * and an MD5 value. Between onStart and onStop the activity listens on EventBus for start, load,
 * complete and fail events and updates a progress bar. On completion it hands the file to the
 * system package installer through a FileProvider URI. Download details from the latest response
 * are kept in fields until the button is pressed.
 */
package net.dramenix.xiaoxiao.v3.version;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.util.ActivityUtils;
import net.dramenix.xiaoxiao.v3.utils.VersionUtils;
import net.dramenix.xiaoxiao.v3.version.event.DownloadCompleteEvent;
import net.dramenix.xiaoxiao.v3.version.event.DownloadFailEvent;
import net.dramenix.xiaoxiao.v3.version.event.DownloadLoadEvent;
import net.dramenix.xiaoxiao.v3.version.event.DownloadStartEvent;
import net.dramenix.xiaoxiao.v3.version.request.GetLatestAppVersionRequest;
import net.dramenix.xiaoxiao.v3.version.response.AppVersionResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VersionCheckActivity extends AppCompatActivity {
    TextView textViewCurrentVersionInfo;
    ProgressBar progressBar;
    TextView textViewChecking;
    TextView textViewLatestVersion;
    Button buttonDownloadAndUpdate;
    ProgressBar progressBarDownloading;
    TextView textViewError;
    TextView textViewTestVersionWarning;
    /**
     * Filled from the latest server response in doWithAppVersionResponse and empty until then; the
     * download button gets its click listener only in that same method.
     */
    private String downloadUrl = "";
    private String appName = "";
    private String md5sum = "";
    private static final String TAG = "update";
    /**
     * Must match the authority of a FileProvider declared for this app, otherwise getUriForFile in
     * installApk throws and the user only sees the failure toast.
     */
    private static final String AUTHORITY = "com.jieniu.wisdomEndowment.fileprovider";

    /**
     * Launch helper; the calling activity stays on the back stack, so the home arrow here returns
     * to it.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, VersionCheckActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_version_check);
        ActionBar actionBar = this.getSupportActionBar();
        if (null == actionBar) {
            return;
        }
        ActivityUtils.customActionBarTitle(this, actionBar, "版本信息");
        textViewCurrentVersionInfo = findViewById(R.id.text_view_current_version_info);
        progressBar = findViewById(R.id.version_check_progress_bar);
        progressBarDownloading = findViewById(R.id.progress_bar_downloading);
        textViewChecking = findViewById(R.id.text_view_checking);
        textViewLatestVersion = findViewById(R.id.text_view_latest_version);
        buttonDownloadAndUpdate = findViewById(R.id.button_download_and_update);
        textViewError = findViewById(R.id.textViewError);
        // The installed version is written once here, whereas the latest-version check repeats on
        // every onResume.
        updateCurrentVersion();
        textViewTestVersionWarning = findViewById(R.id.text_test_version_warning);
        // The warning text is set only in debug server mode; otherwise the view keeps what its
        // layout gives it.
        if (Server.isDebug()) {
            textViewTestVersionWarning.setText("请注意，当前是测试版本！！！");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries the server each time the screen returns to the foreground, for example after
        // coming back from the installer.
        this.doCheckUpdate();
        // Download events posted while this activity was stopped were not delivered to it, because
        // it unregisters in onStop. The button state is therefore restored from the service's own
        // flag, which stops a second download from being started.
        if (ApkDownloadService.isDownloading()) {
            if (null != buttonDownloadAndUpdate && buttonDownloadAndUpdate.isEnabled()) {
                buttonDownloadAndUpdate.setEnabled(false);
            }
        }
    }

    /**
     * Hides the previous result and shows the spinner before the asynchronous request;
     * doWithAppVersionResponse hides the spinner again when a response arrives.
     */
    private void doCheckUpdate() {
        textViewLatestVersion.setVisibility(View.INVISIBLE);
        buttonDownloadAndUpdate.setVisibility(View.INVISIBLE);
        if (null != progressBar) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (null != textViewChecking) {
            textViewChecking.setVisibility(View.VISIBLE);
        }
        GetLatestAppVersionRequest.request(this);
    }

    private void updateCurrentVersion() {
        if (null != textViewCurrentVersionInfo) {
            // The arguments must stay in the order of formatString's placeholders: type, version
            // name, version code, then SD card flag. The version code goes into %d, so it must be
            // an integral value.
            String currentVersionInfo = String.format(Locale.getDefault(), this.formatString(), Server.getVersionType(), VersionUtils.getVersionName(this), VersionUtils.getVersion(this), VersionUtils.hasSdcard());
            textViewCurrentVersionInfo.setText(currentVersionInfo);
        }
    }

    /**
     * Called from GetLatestAppVersionRequest's success callback. A new version exists only when
     * the server code is strictly greater. Server 42 against installed 41 shows the release
     * details and the button, while 41 against 41 shows the up-to-date message and leaves the
     * button hidden.
     */
    public void doWithAppVersionResponse(AppVersionResponse response) {
        if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }
        if (null != textViewChecking) {
            textViewChecking.setVisibility(View.GONE);
        }
        boolean hasNewVersion = response.versionCode > VersionUtils.getVersion(this);
        if (hasNewVersion) {
            // Stored so that doDownloadUpdate, which runs later on a click, uses the values from
            // the most recent response.
            this.downloadUrl = response.downloadUrl;
            this.appName = response.appName;
            this.md5sum = response.md5sum;
            buttonDownloadAndUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDownloadUpdate();
                }
            });
            // Locale.CHINA keeps the number formatting fixed regardless of the device locale.
            String latestVersionInfo = String.format(
                    Locale.CHINA,
                    "存在可更新的版本： \r\n" +
                            "版本号:    %s\r\n" +
                            "编译号:    %d\r\n" +
                            "发布时间:    %s\r\n",
                    response.versionName,
                    response.versionCode,
                    response.releaseTime
            );
            textViewLatestVersion.setText(latestVersionInfo);
            textViewLatestVersion.setVisibility(View.VISIBLE);
            buttonDownloadAndUpdate.setVisibility(View.VISIBLE);
        } else {
            textViewLatestVersion.setText("您当前已经是最新版本！");
            textViewLatestVersion.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The server-supplied appName is reduced to its last path segment, so "dir/sub/app.apk"
     * becomes "app.apk" and the file is placed directly inside the external "apk" folder. Names
     * that reduce to empty, "." or ".." are reported in the error view and no download starts.
     */
    private void doDownloadUpdate() {
        String apkFilePath = new File(this.appName).getName();
        if (apkFilePath.isEmpty() || ".".equals(apkFilePath) || "..".equals(apkFilePath)) {
            if (null != textViewError) {
                this.textViewError.append("安装包名称无效：" + this.appName);
                this.textViewError.append("\r\n");
            }
            return;
        }
        // Passes the URL, the absolute target path and the expected MD5 to ApkDownloadService,
        // which performs the download.
        Intent intent = new Intent(this, ApkDownloadService.class);
        intent.putExtra(ApkDownloadService.INTENT_STRING_APP_DOWNLOAD_URL, downloadUrl);
        intent.putExtra(ApkDownloadService.INTENT_STRING_APK_FILE_PATH, new File(getExternalFilesDir("apk"), apkFilePath).getPath());
        intent.putExtra(ApkDownloadService.INTENT_STRING_MD5, md5sum);
        startService(intent);
    }

    /**
     * MAIN_ORDERED delivers through a queue on the main thread, so views can be touched here
     * whatever thread posted the event. The max is cast to int, so progress values must use the
     * same unit and fit in int range.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDownloadStartEvent(DownloadStartEvent event) {
        Log.d(TAG, "DownloadStartEvent: " + MyGson.gson().toJson(event));
        if (null != this.progressBarDownloading) {
            this.progressBarDownloading.setMax((int) event.max);
            this.progressBarDownloading.setProgress(0);
        }
        // Disabling the button blocks a second download request while one is running; the complete
        // and fail handlers re-enable it.
        if (null != this.buttonDownloadAndUpdate && this.buttonDownloadAndUpdate.isEnabled()) {
            this.buttonDownloadAndUpdate.setEnabled(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDownloadLoadEvent(DownloadLoadEvent event) {
        Log.d(TAG, "DownloadLoadEvent: " + MyGson.gson().toJson(event));
        if (null != this.progressBarDownloading) {
            // The downloading bar is made visible on the first progress or completion event rather
            // than at start.
            if (this.progressBarDownloading.getVisibility() != View.VISIBLE) {
                this.progressBarDownloading.setVisibility(View.VISIBLE);
            }
            this.progressBarDownloading.setProgress((int) event.progress);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDownloadCompleteEvent(DownloadCompleteEvent event) {
        Log.d(TAG, "DownloadCompleteEvent: " + MyGson.gson().toJson(event));
        if (null != this.progressBarDownloading) {
            if (this.progressBarDownloading.getVisibility() != View.VISIBLE) {
                this.progressBarDownloading.setVisibility(View.VISIBLE);
            }
            // Set to the bar's max so it shows full whatever the last load event reported.
            this.progressBarDownloading.setProgress(this.progressBarDownloading.getMax());
        }
        if (null != this.buttonDownloadAndUpdate && !this.buttonDownloadAndUpdate.isEnabled()) {
            this.buttonDownloadAndUpdate.setEnabled(true);
        }
        // Starts the installer at once with the path carried by the event.
        this.installApk(event.apkFilePath);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDownloadFailEvent(DownloadFailEvent event) {
        Log.d(TAG, "DownloadFailEvent: " + MyGson.gson().toJson(event));
        if (null != textViewError) {
            // Errors accumulate in the text view, each on its own line, instead of replacing
            // earlier messages.
            this.textViewError.append(event.what);
            this.textViewError.append("\r\n");
        }
        if (null != this.buttonDownloadAndUpdate && !this.buttonDownloadAndUpdate.isEnabled()) {
            this.buttonDownloadAndUpdate.setEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration covers only the visible period; onResume makes up for events missed while
        // the activity was stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Makes the file readable by all, wraps it in a content URI from the FileProvider and starts
     * the system installer with read permission on that URI. Any exception, such as an unknown
     * authority or a path outside the provider's configured roots, ends in a short toast instead
     * of a crash.
     */
    private void installApk(String apkFilePath) {
        Log.d(TAG, "Install APK, File Path: " + apkFilePath);
        try {
            new File(apkFilePath).setReadable(true, false);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = FileProvider.getUriForFile(this, AUTHORITY, new File(apkFilePath));
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            startActivity(intent);
        } catch (Exception e) {
            String errMsg = "安装失败：" + e.toString();
            Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow simply finishes this screen.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Placeholders are filled positionally by updateCurrentVersion, so any change to their order
     * or types must be mirrored there.
     */
    private String formatString() {
        return "版本类型:    %s\r\n" +
                "版本号:    %s\r\n" +
                "编译号:    %d\r\n" +
                "存储卡:    %b\r\n";
    }
}
