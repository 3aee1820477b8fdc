/*
 * Drives the version-check screen against the test server inherited from AppTest. Each test opens
 * the activity, waits for the newest version to appear and clicks download. It then builds
 * ApkDownloadService from the intent that click queued and starts it, and checks either the
 * install intent or the error text. Tests that edit the server's published list or its range
 * switch restore it in a finally block, so later tests see the default server. The downloaded file
 * sits in the app's external "apk" directory under the served file's name.
 */
package net.dramenix.xiaoxiao.v3.version;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.dramenix.xiaoxiao.AppTest;
import net.dramenix.xiaoxiao.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class VersionCheckActivityTest extends AppTest {
    private static final File SERVED = new File("stubs/server/files/apk/xiaoxiao-1.1.apk");

    /** FileProvider keeps the roots it found for the process; each test has its own files dir. */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // The field is static, so get(null) reads it; clearing it makes the next FileProvider
        // lookup compute roots from this test's files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static VersionCheckActivity open() {
        VersionCheckActivity activity = Robolectric.buildActivity(VersionCheckActivity.class).setup().get();
        // The latest version only becomes visible once the check has answered, so reading it right
        // after setup() would race the request.
        waitFor(() -> activity.findViewById(R.id.text_view_latest_version).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static File apkFile() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir("apk"), SERVED.getName());
    }

    /** Clicks the download button and runs the service it starts. */
    private static void download(VersionCheckActivity activity) {
        click(activity, R.id.button_download_and_update);
        // The click only records the service start; this builds the service from that intent and
        // runs onStartCommand with flags 0 and start id 1.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ApkDownloadService.class, intent).create().startCommand(0, 1);
    }

    private static String waitForError(VersionCheckActivity activity) {
        // Waiting for the service to stop as well means callers see the file and button as the
        // failed download left them, not mid-cleanup.
        waitFor(() -> !text(activity, R.id.textViewError).isEmpty() && !ApkDownloadService.isDownloading());
        return text(activity, R.id.textViewError);
    }

    @Test
    public void showsCurrentVersionAndTheNewerOne() {
        VersionCheckActivity activity = open();
        String current = text(activity, R.id.text_view_current_version_info);
        assertTrue(current, current.contains("测试版") && current.contains("1.0") && current.contains("编译号:    1"));
        assertEquals("请注意，当前是测试版本！！！", text(activity, R.id.text_test_version_warning));
        String latest = text(activity, R.id.text_view_latest_version);
        assertTrue(latest, latest.contains("1.1") && latest.contains("编译号:    2") && latest.contains("2021-06-15 09:30:00"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_download_and_update).getVisibility());
    }

    @Test
    public void noNewerVersionShowsUpToDate() {
        List<JsonObject> newer = new ArrayList<>(server.v3.published);
        // The installed build is 1, so after this filter newer holds only versions with a code
        // above 1; removing those leaves the server with nothing newer.
        newer.removeIf(v -> v.get("versionCode").getAsLong() <= 1);
        server.v3.published.removeAll(newer);
        try {
            VersionCheckActivity activity = open();
            assertEquals("您当前已经是最新版本！", text(activity, R.id.text_view_latest_version));
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_download_and_update).getVisibility());
        } finally {
            server.v3.published.addAll(newer);
        }
    }

    @Test
    public void downloadsAndInstalls() throws IOException {
        VersionCheckActivity activity = open();
        download(activity);
        Intent install = waitForStarted(activity);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.jieniu.wisdomEndowment.fileprovider", install.getData().getAuthority());
        ProgressBar progress = activity.findViewById(R.id.progress_bar_downloading);
        // The bar's maximum is the whole file size and ends full, so progress counts bytes of the
        // full package.
        assertEquals(SERVED.length(), progress.getMax());
        assertEquals(progress.getMax(), progress.getProgress());
        assertArrayEquals(Files.readAllBytes(SERVED.toPath()), Files.readAllBytes(apkFile().toPath()));
    }

    @Test
    public void resumesAPartDownloadedFile() throws IOException {
        byte[] served = Files.readAllBytes(SERVED.toPath());
        apkFile().getParentFile().mkdirs();
        // A correct 4000-byte prefix is left on disk; the service must fetch only the rest and
        // append it, yet the bar's max stays the full length.
        Files.write(apkFile().toPath(), Arrays.copyOf(served, 4000));
        VersionCheckActivity activity = open();
        download(activity);
        assertEquals(Intent.ACTION_VIEW, waitForStarted(activity).getAction());
        assertEquals(served.length, ((ProgressBar) activity.findViewById(R.id.progress_bar_downloading)).getMax());
        assertArrayEquals(served, Files.readAllBytes(apkFile().toPath()));
    }

    /** The served package, after the download of a local file with these bytes, ranges on or off. */
    private static void downloadsOver(byte[] local, boolean ranges) throws IOException {
        apkFile().getParentFile().mkdirs();
        Files.write(apkFile().toPath(), local);
        // Restored in finally, since other tests expect the server to honour Range requests.
        server.ranges = ranges;
        try {
            VersionCheckActivity activity = open();
            download(activity);
            assertEquals(Intent.ACTION_VIEW, waitForStarted(activity).getAction());
            assertArrayEquals(Files.readAllBytes(SERVED.toPath()), Files.readAllBytes(apkFile().toPath()));
        } finally {
            server.ranges = true;
        }
    }

    @Test
    public void aLocalFileLargerThanTheServedOneIsFetchedAgain() throws IOException {
        // A local file 1000 bytes longer than the served one cannot be a prefix, so the download
        // must start over from zero.
        downloadsOver(new byte[(int) SERVED.length() + 1000], true);
    }

    @Test
    public void aServerIgnoringTheRangeSendsTheWholeFile() throws IOException {
        // With ranges off the server answers a resume with the whole file, which must replace the
        // prefix rather than be appended after it.
        downloadsOver(Arrays.copyOf(Files.readAllBytes(SERVED.toPath()), 4000), false);
    }

    @Test
    public void badMd5FailsAndDropsTheFile() throws IOException {
        apkFile().getParentFile().mkdirs();
        // A 4000-byte all-zero prefix gets the real remainder appended, so the whole file's MD5
        // cannot match the published sum.
        Files.write(apkFile().toPath(), new byte[4000]);
        VersionCheckActivity activity = open();
        download(activity);
        assertEquals("MD5 mismatch\r\n", waitForError(activity));
        assertFalse(apkFile().exists());
        assertTrue(activity.findViewById(R.id.button_download_and_update).isEnabled());
        // No install activity may start after the failed check.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedDownloadShowsItsReason() {
        JsonObject gone = new JsonObject();
        gone.addProperty("versionCode", 3);
        gone.addProperty("versionName", "1.2");
        gone.addProperty("releaseTime", "2021-09-01T08:00:00");
        // Version 3 names a file the server does not have, so the download fails before any
        // checksum matters; the expected error reports a remote size of -1.
        gone.addProperty("file", "apk/xiaoxiao-1.2.apk");
        gone.addProperty("md5sum", "00000000000000000000000000000000");
        server.v3.published.add(gone);
        try {
            VersionCheckActivity activity = open();
            download(activity);
            assertEquals("RemoteBytes: -1\r\n", waitForError(activity));
        } finally {
            server.v3.published.remove(gone);
        }
    }

    @Test
    public void unreachableServerShowsTheFailure() throws IOException {
        VersionCheckActivity activity = open();
        click(activity, R.id.button_download_and_update);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        int closed;
        // Binding port 0 takes a free port and closing it leaves nothing listening there, so a
        // connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The URL extra is replaced before the service is built, so only the connection target
        // changes.
        intent.putExtra(ApkDownloadService.INTENT_STRING_APP_DOWNLOAD_URL, "http://127.0.0.1:" + closed + "/apk/xiaoxiao-1.1.apk");
        Robolectric.buildService(ApkDownloadService.class, intent).create().startCommand(0, 1);
        String error = waitForError(activity);
        assertTrue(error, error.contains("ConnectException"));
    }

    @Test
    public void aStickyRestartWithoutAnIntentStops() {
        ApkDownloadService service = Robolectric.buildService(ApkDownloadService.class).create().get();
        // A null intent is what a sticky service gets when restarted; with nothing to download it
        // must stop itself.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
