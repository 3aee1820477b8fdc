/*
 * Walks the app's three ways of adding a camera: by hand, through the camera's own hotspot and by
 * sound wave. Each path ends at MainActivity with the camera saved on the server under the
 * logged-in phone. Screens are chained with next, which waits for the intent the current screen
 * starts and builds the named activity from it. Wi-Fi scans and connections are faked through
 * ShadowWifiManager. Other tests check that blank input is refused, that early taps or leaving a
 * screen do not crash, the gid taken from a hotspot name, and the bytes of the Wi-Fi configuration
 * record and search reply.
 */
package net.dramenix.xiaoxiao.func.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zenratro.app.utils._TLV_V_WifiSearchResponse;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.dramenix.xiaoxiao.AppTest;
import net.dramenix.xiaoxiao.MainActivity;
import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.external.WifiConfigByAp;
import net.dramenix.xiaoxiao.util.CameraApUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import glnk.stub.Cameras;

public class AddCameraTest extends AppTest {
    private WifiManager wifi;

    @Before
    public void phone() {
        // Location and Wi-Fi permissions are granted so the screens may scan for and join
        // networks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
    }

    /**
     * Returns the phone so a test can log in and keep the number, for looking up saved cameras, in
     * one line.
     */
    private static String login(String phone) {
        logIn(phone);
        return phone;
    }

    /**
     * Replaces the phone's scan results with one entry per SSID; the other ScanResult fields keep
     * their defaults.
     */
    private void networksAround(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            results.add(result);
        }
        shadowOf(wifi).setScanResults(results);
    }

    /** The screen the activity opens next, started with the intent it gives. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // If no screen is started, waitFor's timeout fails the test; the class check catches a
        // jump to the wrong step.
        Intent intent = waitForStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T next(Activity from, int button, Class<T> type) {
        click(from, button);
        return next(from, type);
    }

    /**
     * Clicks the first row equal to item, passing a row view built by the adapter as a real tap
     * would.
     */
    private static void pick(ListView list, Object item) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(item)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(item + " not listed");
    }

    /**
     * Returns null when the server holds no camera with this gid for the phone, so a following get
     * fails with an exception.
     */
    private static JsonObject saved(String phone, String gid) {
        for (JsonObject camera : server.cameras.of(phone)) {
            if (camera.get("gid").getAsString().equals(gid)) {
                return camera;
            }
        }
        return null;
    }

    private static AddCameraActivity addCamera() {
        return Robolectric.buildActivity(AddCameraActivity.class).setup().get();
    }

    @Test
    public void addsByHand() {
        String phone = login("13800000201");
        AddCameraByHandActivity hand = next(addCamera(), R.id.hand, AddCameraByHandActivity.class);
        type(hand, R.id.editTextGid, "CAM0001");
        type(hand, R.id.editTextDeviceName, "书房");
        // Only the gid and name were typed, so the saved admin user and 123456 password come from
        // the screen's defaults.
        next(hand, R.id.btnOK, MainActivity.class);
        JsonObject camera = saved(phone, "CAM0001");
        assertEquals("书房", camera.get("deviceName").getAsString());
        assertEquals("admin", camera.get("username").getAsString());
        assertEquals("123456", camera.get("password").getAsString());
    }

    @Test
    public void addsByHotspot() {
        String phone = login("13800000202");
        // Of the two networks, step 1 must list only the camera hotspot, as the count of 1 below
        // checks.
        networksAround("HomeNet", "IPCAM-CAM0002");
        AddCameraByApStep0Activity step0 = next(addCamera(), R.id.ap, AddCameraByApStep0Activity.class);
        AddCameraByApStep1Activity step1 = next(step0, R.id.btnSearchCamera, AddCameraByApStep1Activity.class);
        ListView hotspots = step1.findViewById(R.id.listCamera);
        assertEquals(1, hotspots.getCount());
        pick(hotspots, hotspots.getItemAtPosition(0));
        // getLastEnabledNetwork gives the id of the network the app enabled; the configured
        // network with that id must be the hotspot, its SSID in quotes as WifiConfiguration keeps
        // it.
        int joined = shadowOf(wifi).getLastEnabledNetwork().first;
        assertEquals("\"IPCAM-CAM0002\"", wifi.getConfiguredNetworks().stream().filter(c -> c.networkId == joined).findFirst().get().SSID);

        // Reporting that the phone is on the hotspot and broadcasting the state change is what
        // moves step 1 on to step 2.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("IPCAM-CAM0002".getBytes()).build());
        step1.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        AddCameraByApStep2Activity step2 = next(step1, AddCameraByApStep2Activity.class);
        assertEquals("IPCAM-CAM0002", step2.getIntent().getStringExtra("cameraSsid"));
        ListView networks = step2.findViewById(R.id.listWifi);
        // The network list fills in after the screen opens, hence the wait before picking from it.
        waitFor(() -> networks.getCount() == 2);
        pick(networks, "HomeNet");

        AddCameraByApStep3Activity step3 = next(step2, AddCameraByApStep3Activity.class);
        type(step3, R.id.password, "home1234");
        click(step3, R.id.btnApFinal);
        // After the success toast, the Cameras registry must hold the chosen network and its
        // password.
        waitForToast("配置WiFi成功");
        assertEquals("HomeNet", Cameras.find("CAM0002").wifi);
        assertEquals("home1234", Cameras.find("CAM0002").wifiPassword);
        type(step3, R.id.deviceName, "阳台");
        next(step3, R.id.btnOK, MainActivity.class);
        assertEquals("阳台", saved(phone, "CAM0002").get("deviceName").getAsString());
    }

    /** A phone that, as older Android does, gives no list of saved networks (null) while Wi-Fi is off. */
    @Implements(WifiManager.class)
    public static class OlderWifi extends ShadowWifiManager {
        @Implementation
        protected List<WifiConfiguration> getConfiguredNetworks() {
            // With Wi-Fi on, this behaves as the normal shadow.
            return isWifiEnabled() ? super.getConfiguredNetworks() : null;
        }
    }

    @Test
    @Config(shadows = OlderWifi.class)
    public void tappingAHotspotWithWifiOffJoinsNothing() {
        networksAround("IPCAM-CAM0002");
        // Wi-Fi is turned off before step 1 opens, so the saved-network list it reads is null.
        wifi.setWifiEnabled(false);
        AddCameraByApStep1Activity step1 = Robolectric.buildActivity(AddCameraByApStep1Activity.class).setup().get();
        ListView hotspots = step1.findViewById(R.id.listCamera);
        pick(hotspots, hotspots.getItemAtPosition(0));
        // Nothing was enabled, and reaching this line shows the tap handled the null list.
        assertNull(shadowOf(wifi).getLastEnabledNetwork());
    }

    @Test
    public void leavingStep2RightAfterAskingForItsNetworks() {
        // Step 2 is opened directly, with only a gid extra.
        ActivityController<AddCameraByApStep2Activity> controller = Robolectric.buildActivity(AddCameraByApStep2Activity.class,
                new Intent().putExtra("gid", "CAM0002")).setup();
        ListView networks = controller.get().findViewById(R.id.listWifi);
        waitFor(() -> networks.getCount() == 2);
        // The debugLayout tap asks for the networks again; the screen is then destroyed at once,
        // and two seconds of looper time let any late work run, which must not crash the app.
        click(controller.get(), R.id.debugLayout);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void addsBySoundWave() {
        String phone = login("13800000203");
        networksAround("Office");
        AddCameraFirstActivity first = next(addCamera(), R.id.audio, AddCameraFirstActivity.class);
        AddCameraSecondActivity second = next(first, R.id.btnNextInFirstActivity, AddCameraSecondActivity.class);
        type(second, R.id.textPassword, "office88");
        click(second, R.id.btnNextInSecondActivity);
        // The third screen is built through a controller so it can be destroyed once the confirm
        // screen is open.
        ActivityController<AddCameraThirdActivity> controller = Robolectric.buildActivity(AddCameraThirdActivity.class, waitForStarted(second)).setup();
        AddCameraThirdActivity third = controller.get();
        assertEquals("Office", third.getIntent().getStringExtra("ssid"));
        // Lets half a second of main-looper time pass before the search is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView found = third.findViewById(R.id.listCamera);
        int[] at = {-1};
        // Each poll taps version_check_progress_bar again and scans the list for CAM0003, keeping
        // its index; at is an array so the lambda can write to it.
        waitFor(() -> {
            click(third, R.id.version_check_progress_bar);
            for (int i = 0; i < found.getCount(); i++) {
                if (((AddCameraThirdActivity.GidAndIp) found.getItemAtPosition(i)).gid.equals("CAM0003")) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        found.performItemClick(null, at[0], at[0]);
        AddCameraConfirmActivity confirm = next(third, AddCameraConfirmActivity.class);
        controller.destroy();
        type(confirm, R.id.textDeviceName, "办公室");
        next(confirm, R.id.buttonYes, MainActivity.class);
        assertEquals("办公室", saved(phone, "CAM0003").get("deviceName").getAsString());
        // The password typed on the second screen must have reached CAM0003.
        assertEquals("office88", Cameras.find("CAM0003").wifiPassword);
    }

    @Test
    public void tappingTheSearchAsTheSoundWaveStepOpens() {
        ActivityController<AddCameraThirdActivity> controller = Robolectric.buildActivity(AddCameraThirdActivity.class,
                new Intent().putExtra("ssid", "Office").putExtra("password", "office88")).setup();
        // A tap straight after the screen opens, before any camera is found, followed at once by
        // destroy, must not crash.
        click(controller.get(), R.id.version_check_progress_bar);
        controller.destroy();
    }

    @Test
    public void blankGidOrNameIsRefused() {
        String phone = login("13800000204");
        AddCameraByHandActivity hand = Robolectric.buildActivity(AddCameraByHandActivity.class).setup().get();
        // Two spaces count as blank, so the gid is refused and its hint shows the message.
        type(hand, R.id.editTextGid, "  ");
        type(hand, R.id.editTextDeviceName, "书房");
        click(hand, R.id.btnOK);
        assertEquals("设备编码不能为空", ((EditText) hand.findViewById(R.id.editTextGid)).getHint());
        type(hand, R.id.editTextGid, "CAM0001");
        type(hand, R.id.editTextDeviceName, "");
        click(hand, R.id.btnOK);
        assertEquals("这里不能为空", ((EditText) hand.findViewById(R.id.editTextDeviceName)).getHint());

        AddCameraConfirmActivity confirm = Robolectric.buildActivity(AddCameraConfirmActivity.class,
                new Intent().putExtra("gid", "CAM0003")).setup().get();
        click(confirm, R.id.buttonYes);
        assertEquals("这里必须输入一个设备名称", ((EditText) confirm.findViewById(R.id.textDeviceName)).getHint());
        // Neither screen started another, and this phone's camera list on the server is still
        // empty.
        assertNull(shadowOf(hand).getNextStartedActivity());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertTrue(server.cameras.of(phone).isEmpty());
    }

    @Test
    public void gidFromHotspotName() {
        // Each recognised prefix, with or without a dash as LID shows, is stripped to leave
        // ABC123; a name with no such prefix gives an empty string, and an empty name gives null.
        assertEquals("ABC123", CameraApUtils.getGid("cctvp2p-ABC123"));
        assertEquals("ABC123", CameraApUtils.getGid("LIDABC123"));
        assertEquals("ABC123", CameraApUtils.getGid("ednet-ABC123"));
        assertEquals("ABC123", CameraApUtils.getGid("ipcam-ABC123"));
        assertEquals("ABC123", CameraApUtils.getGid("WifiCam-ABC123"));
        assertEquals("", CameraApUtils.getGid("HomeNet"));
        assertNull(CameraApUtils.getGid(""));
    }

    @Test
    public void wifiConfigRecordAndSearchReply() throws Exception {
        // The gid starts at byte 0, the SSID at 32 and the password at 64, each ending in a zero
        // byte. The 35-byte SSID is cut to 31 bytes so byte 63 stays zero, and the two-byte UTF-8
        // ä makes the password five bytes.
        byte[] record = new WifiConfigByAp(RuntimeEnvironment.getApplication())
                .getByte("CAM0002", "A-network-name-longer-than-31-bytes", "p\u00e4ss");
        assertEquals(192, record.length);
        assertEquals("CAM0002", new String(record, 0, 7, StandardCharsets.UTF_8));
        assertEquals(0, record[7]);
        assertEquals("A-network-name-longer-than-31-b", new String(record, 32, 31, StandardCharsets.UTF_8));
        assertEquals(0, record[63]);
        assertEquals("p\u00e4ss", new String(record, 64, 5, StandardCharsets.UTF_8));
        assertEquals(0, record[69]);

        // A 64-byte reply holding two 32-byte SSID slots; the second holds two three-byte UTF-8
        // characters.
        byte[] reply = new byte[64];
        System.arraycopy("HomeNet".getBytes(StandardCharsets.UTF_8), 0, reply, 0, 7);
        System.arraycopy("\u5496\u5561".getBytes(StandardCharsets.UTF_8), 0, reply, 32, 6);
        _TLV_V_WifiSearchResponse response = new _TLV_V_WifiSearchResponse();
        response.deserilize(reply);
        // Each slot becomes one entry, and the zero bytes after each name are not part of its
        // SSID.
        assertEquals(2, response.WifiinfoList.size());
        assertEquals("HomeNet", response.WifiinfoList.get(0).ssid);
        assertEquals("\u5496\u5561", response.WifiinfoList.get(1).ssid);
    }
}
