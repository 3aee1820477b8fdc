/*
 * Drives the wristband SOS alarm screen under Robolectric against the test server. One test saves
 * a name and two phones, reopens the screen from the same intent and checks that each field loads
 * back, with the untouched second phone empty. The other checks that a whitespace-only first phone
 * is refused with a toast while the screen stays open.
 */
package net.dramenix.xiaoxiao.ui.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import net.dramenix.xiaoxiao.MainActivity;
import net.dramenix.xiaoxiao.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WristbandSosAlarmSettingActivityTest extends HealthTest {

    /**
     * Returns only once the submit button is enabled, so callers type into and read the fields
     * after that point and not while the screen is still setting up.
     */
    private static WristbandSosAlarmSettingActivity open(Intent intent) {
        WristbandSosAlarmSettingActivity sos = Robolectric.buildActivity(WristbandSosAlarmSettingActivity.class, intent).setup().get();
        waitFor(() -> sos.findViewById(R.id.button_sos_submit).isEnabled());
        return sos;
    }

    @Test
    public void savedNumbersLoadBack() {
        login();
        addWristband("舅妈的手环");
        MainActivity activity = openHealthTab();
        click(activity, R.id.button_wristband_sos_alarm_setting);
        Intent intent = waitForStarted(activity);
        WristbandSosAlarmSettingActivity sos = open(intent);
        type(sos, R.id.editTextSosName1, "小明");
        type(sos, R.id.editTextSosPhone1, "13800000002");
        type(sos, R.id.editTextSosPhone3, "13800000003");
        click(sos, R.id.button_sos_submit);
        waitForToast("SOS报警电话设置成功");
        assertTrue(sos.isFinishing());

        // Reusing the intent the health tab started gives the second screen the same extras, so it
        // reads back what the first one saved.
        WristbandSosAlarmSettingActivity again = open(intent);
        assertEquals("小明", text(again, R.id.editTextSosName1));
        assertEquals("13800000002", text(again, R.id.editTextSosPhone1));
        assertEquals("", text(again, R.id.editTextSosPhone2));
        assertEquals("13800000003", text(again, R.id.editTextSosPhone3));
    }

    @Test
    public void blankFirstPhoneIsRefused() {
        login();
        String imei = addWristband("舅妈的手环");
        // Opens the screen directly with the IMEI that addWristband returned, skipping the health
        // tab.
        WristbandSosAlarmSettingActivity sos = open(new Intent().putExtra("INTENT_PARAM_IMEI", imei));
        // A single space counts as blank: the first phone is required even when the second is
        // filled.
        type(sos, R.id.editTextSosPhone1, " ");
        type(sos, R.id.editTextSosPhone2, "13800000002");
        click(sos, R.id.button_sos_submit);
        waitForToast("至少要填写第一个SOS号码");
        assertFalse(sos.isFinishing());
    }
}
