/*
 * Tests the camera list on MainActivity against the test server. Cameras saved through
 * /camera/save appear as cards followed by one add card; long-press then confirm deletes a camera;
 * tapping a card starts LoadingActivity with the camera's gid, username and password and records
 * the tap on the server. showList saves the cameras with a plain OkHttp client under a token made
 * for the phone, then stores that token so MainActivity opens as that user. Each test uses its own
 * phone so saved cameras don't mix.
 */
package net.dramenix.xiaoxiao.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratro.app.ui.LoadingActivity;

import net.dramenix.xiaoxiao.AppTest;
import net.dramenix.xiaoxiao.MainActivity;
import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Local;
import net.dramenix.xiaoxiao.func.camera.AddCameraActivity;
import net.dramenix.xiaoxiao.support.MyOkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class CameraFragmentTest extends AppTest {

    /** The user's camera list, with these cameras ({gid, name} pairs) saved first. */
    private static RecyclerView showList(String phone, String... cameras) throws Exception {
        // Cameras are given as alternating gid and name, so the loop steps by two; an odd count
        // would throw at cameras[i + 1].
        String token = server.newToken(phone);
        for (int i = 0; i < cameras.length; i += 2) {
            String json = "{\"camera\":{\"gid\":\"" + cameras[i] + "\",\"deviceName\":\"" + cameras[i + 1]
                    + "\",\"username\":\"admin\",\"password\":\"123456\"}}";
            new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/camera/save").header("Access-Token", token)
                    .post(RequestBody.create(MediaType.get("application/json"), json)).build()).execute().close();
        }
        Local.setAccessToken(token, RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.view_camera_list);
        // One card per camera plus the trailing add card, so two cameras give 3.
        int cards = cameras.length / 2 + 1;
        // Both counts are awaited because name reads cards by child index, which needs the
        // children laid out, not just the adapter filled.
        waitFor(() -> list.getAdapter().getItemCount() == cards && list.getChildCount() == cards);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.text_camera_name)).getText().toString();
    }

    @Test
    public void listsMyCamerasThenTheAddCard() throws Exception {
        RecyclerView list = showList("13800000104", "CAM0001", "客厅", "CAM0004", "门口");
        assertEquals("客厅", name(list, 0));
        assertEquals("门口", name(list, 1));
        // The add card has no name view.
        assertEquals(null, list.getChildAt(2).findViewById(R.id.text_camera_name));
        list.getChildAt(2).performClick();
        Intent add = waitForStarted((MainActivity) list.getContext());
        assertEquals(AddCameraActivity.class.getName(), add.getComponent().getClassName());
    }

    @Test
    public void longPressDeletesAfterConfirming() throws Exception {
        String phone = "13800000105";
        RecyclerView list = showList(phone, "CAM0002", "阳台");
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(server.cameras.of(phone).isEmpty());
        // With no cameras left, the list is hidden and the separate add button is shown instead.
        assertEquals(View.GONE, list.getVisibility());
        MainActivity activity = (MainActivity) list.getContext();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_add_camera).getVisibility());
    }

    @Test
    public void tapOpensTheCameraAndTellsTheServer() throws Exception {
        RecyclerView list = showList("13800000106", "CAM0001", "客厅");
        list.getChildAt(0).performClick();
        Intent loading = waitForStarted((MainActivity) list.getContext());
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals("CAM0001", loading.getStringExtra("gid"));
        assertEquals("admin", loading.getStringExtra("username"));
        assertEquals("123456", loading.getStringExtra("password"));
        // The tap is reported to the server asynchronously, so the test waits for the tapAt field
        // on the stored camera.
        waitFor(() -> server.cameras.of("13800000106").get(0).has("tapAt"));
    }

    @Test
    public void anErrorPageForTheTapCrashesNothing() throws Exception {
        // The tap endpoint answers with an HTML page instead of JSON; the test passes if handling
        // that reply throws nothing.
        server.answerNext("/camera/tap", "<html><body><h1>502 Bad Gateway</h1></body></html>");
        RecyclerView list = showList("13800000107", "CAM0001", "客厅");
        list.getChildAt(0).performClick();
        waitForStarted((MainActivity) list.getContext());
        // Waits until no call on the shared client is still running before the pause below.
        waitFor(() -> MyOkHttpClient.get().dispatcher().runningCallsCount() == 0);
        // A crash on OkHttp's thread comes just after the call ends; AppTest fails the test on it.
        Thread.sleep(200);
    }
}
