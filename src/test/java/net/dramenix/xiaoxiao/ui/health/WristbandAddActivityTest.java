/*
 * Tests the add-wristband screen. Submitting an IMEI and a name for a new user finishes the
 * screen, and the health tab's spinner then holds that single wristband as the selected entry. An
 * empty IMEI or an empty name is refused with its own toast, and the screen stays open.
 */
package net.dramenix.xiaoxiao.ui.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Spinner;

import net.dramenix.xiaoxiao.MainActivity;
import net.dramenix.xiaoxiao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WristbandAddActivityTest extends HealthTest {

    @Test
    public void addedWristbandShowsInTheList() {
        login();
        MainActivity activity = openHealthTab();
        click(activity, R.id.btn_add_new_wristband);
        // The add screen is built from the Intent the health tab started.
        WristbandAddActivity add = Robolectric.buildActivity(WristbandAddActivity.class, waitForStarted(activity)).setup().get();
        type(add, R.id.edit_wristband_imei, "865000000009999");
        type(add, R.id.edit_wristband_name, "舅舅的手环");
        click(add, R.id.btn_wristband_submit);
        waitFor(add::isFinishing);
        Spinner spinner = activity.findViewById(R.id.spin_wristband_list);
        // The spinner refills after the add, so the test waits for its single entry.
        waitFor(() -> spinner.getCount() == 1);
        assertEquals("舅舅的手环", ((WristbandDto) spinner.getSelectedItem()).wristband.name);
    }

    @Test
    public void emptyImeiOrNameIsRefused() {
        // Built without logging in, since each refusal's toast is read straight after the click,
        // before any reply could arrive.
        WristbandAddActivity add = Robolectric.buildActivity(WristbandAddActivity.class).setup().get();
        type(add, R.id.edit_wristband_name, "舅舅的手环");
        click(add, R.id.btn_wristband_submit);
        assertEquals("设备码不能为空～", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edit_wristband_imei, "865000000009998");
        // The IMEI is filled in so that the empty name is the only reason for refusal.
        type(add, R.id.edit_wristband_name, "");
        click(add, R.id.btn_wristband_submit);
        assertEquals("设备名称不能为空～", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
