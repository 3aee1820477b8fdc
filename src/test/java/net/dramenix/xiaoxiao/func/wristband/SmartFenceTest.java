/*
 * Exercises the smart-fence screens for a wristband owned by a newly logged-in user, with two
 * fences seeded on the test server. The fence list shows fixed slots read by adapter position, and
 * empty slots carry a placeholder name. Because the list loads asynchronously, the tests wait for
 * the second slot's name before reading the others. They check that tapping a row draws its
 * circle, that long-press plus the dialog's negative button deletes the fence, and that a newly
 * added fence fills the first free slot.
 */
package net.dramenix.xiaoxiao.func.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.dramenix.xiaoxiao.MainActivity;
import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.ui.health.HealthTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SmartFenceTest extends HealthTest {

    /**
     * findViewHolderForAdapterPosition returns null for positions that have not been laid out, so
     * this only reaches rows the RecyclerView has bound.
     */
    private static View row(SmartFenceSettingActivity fences, int position) {
        RecyclerView list = fences.findViewById(R.id.fenceRecyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(SmartFenceSettingActivity fences, int position) {
        return ((TextView) row(fences, position).findViewById(R.id.textViewName)).getText().toString();
    }

    private String wristbandWithTwoFences() {
        login();
        String imei = addWristband("姥姥的手环");
        server.wristbands.addFence(imei, "家", 39.9087, 116.3975, 500, "东长安街");
        server.wristbands.addFence(imei, "公园", 39.9250, 116.3970, 300, "景山前街");
        return imei;
    }

    @Test
    public void listsFencesInTheirSlotsHighlightsAndDeletes() {
        wristbandWithTwoFences();
        MainActivity activity = openHealthTab();
        click(activity, R.id.button_wristband_intelligence_fence_setting);
        SmartFenceSettingActivity fences = Robolectric.buildActivity(SmartFenceSettingActivity.class, waitForStarted(activity)).setup().get();
        waitFor(() -> "公园".equals(name(fences, 1)));
        assertEquals("家", name(fences, 0));
        // Slot 4 is bound and shows the empty-slot placeholder, so the list lays out slots beyond
        // the two seeded fences.
        assertEquals("无数据", name(fences, 4));

        row(fences, 0).performClick();
        assertNotNull(fences.hardCircle);
        // In the delete confirmation it is the negative button that deletes.
        row(fences, 0).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "无数据".equals(name(fences, 0)));
        // Deleting the first fence empties slot 0 and leaves the second fence in slot 1 rather
        // than shifting it up.
        assertEquals("公园", name(fences, 1));
    }

    @Test
    public void addedFenceTakesTheFirstFreeSlot() {
        String imei = wristbandWithTwoFences();
        Intent intent = new Intent().putExtra("INTENT_PARAMETER_IMEI", imei);
        SmartFenceSettingActivity fences = Robolectric.buildActivity(SmartFenceSettingActivity.class, intent).setup().get();
        waitFor(() -> "公园".equals(name(fences, 1)));
        // deleteFence is called directly on the first loaded fence to free slot 0 without going
        // through the dialog.
        fences.deleteFence(fences.fenceList.get(0));
        waitFor(() -> "无数据".equals(name(fences, 0)));

        click(fences, R.id.add_new_fence);
        SmartFenceAddActivity add = Robolectric.buildActivity(SmartFenceAddActivity.class, waitForStarted(fences)).setup().get();
        type(add, R.id.editTextName, "学校");
        ((Spinner) add.findViewById(R.id.spinner)).setSelection(1);
        click(add, R.id.button_ok);
        waitForToast("围栏添加成功！");
        assertTrue(add.isFinishing());
        // The new fence lands in freed slot 0, not after the existing fence.
        waitFor(() -> "学校".equals(name(fences, 0)));
        assertEquals(500, fences.fenceList.get(0).radius);
        assertEquals("公园", name(fences, 1));
    }
}
