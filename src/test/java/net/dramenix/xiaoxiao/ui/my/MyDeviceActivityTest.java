/*
 * Seeds two wristbands and one camera for a user of its own on the test server, then opens the
 * device list and checks the first name in each list. It unbinds the first wristband and the only
 * camera through their confirm dialogs, waiting for each list to shrink and for the server's
 * camera list to empty. Finally it checks that the two add buttons start the wristband and camera
 * add screens.
 */
package net.dramenix.xiaoxiao.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import net.dramenix.xiaoxiao.AppTest;
import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.func.camera.AddCameraActivity;
import net.dramenix.xiaoxiao.ui.health.WristbandAddActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MyDeviceActivityTest extends AppTest {
    // a user of its own, so the unbinding stays out of the other tests
    private static final String PHONE = "13800000007";

    /**
     * Row is a laid-out child index; with two rows at most it matches the item position.
     */
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.name)).getText().toString();
    }

    /** Taps the row's unbind button and confirms. */
    private static void unbind(RecyclerView list, int row) {
        // ShadowDialog.getLatestDialog returns the dialog shown most recently, which here is the
        // confirmation this click opened.
        list.getChildAt(row).findViewById(R.id.button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsWristbandsAndCamerasUnbindsThemAndOpensTheAddScreens() {
        // Seeded before logging in, so the first load already sees them; the row 0 assertions show
        // wristbands listed in the order they were added.
        server.wristbands.add(PHONE, "865000000000071", "奶奶的手环");
        server.wristbands.add(PHONE, "865000000000072", "爷爷的手环");
        JsonObject camera = new JsonObject();
        camera.addProperty("id", 7001);
        camera.addProperty("deviceName", "卧室");
        server.cameras.of(PHONE).add(camera);
        logIn(PHONE);

        MyDeviceActivity activity = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        RecyclerView wristbands = activity.findViewById(R.id.wristband_recycler_view);
        RecyclerView cameras = activity.findViewById(R.id.camera_recycler_view);
        waitFor(() -> wristbands.getChildCount() == 2 && cameras.getChildCount() == 1);
        assertEquals("奶奶的手环", name(wristbands, 0));
        assertEquals("卧室", name(cameras, 0));

        // After row 0 is unbound, the remaining row is the second wristband, which proves the
        // first one was removed and not the last.
        unbind(wristbands, 0);
        waitFor(() -> wristbands.getChildCount() == 1);
        assertEquals("爷爷的手环", name(wristbands, 0));
        unbind(cameras, 0);
        waitFor(() -> cameras.getChildCount() == 0);
        // Checks the server side as well, so the camera must be gone remotely and not only from
        // the on-screen list.
        assertEquals(0, server.cameras.of(PHONE).size());

        click(activity, R.id.my_device_add_new_wristband);
        assertEquals(WristbandAddActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.my_device_add_new_camera);
        assertEquals(AddCameraActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
