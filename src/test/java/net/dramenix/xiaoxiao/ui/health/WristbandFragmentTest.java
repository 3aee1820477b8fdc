/*
 * Tests the health tab against wristband data from the test server. Reading cards are coloured by
 * whether each value is within its limits, and a user with no wristband sees the no-wristband
 * view. The measure button brings a new reading, and the my-position button asks for location
 * permissions before enabling location on the map. The normal-value link opens the limit editor,
 * whose result redraws the card. Tests needing data call login and addWristband from HealthTest
 * first, so the user and wristband are their own; maxNotAboveMinIsRefused builds the limit editor
 * alone from a JSON extra.
 */
package net.dramenix.xiaoxiao.ui.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.MapView;

import net.dramenix.xiaoxiao.MainActivity;
import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.support.PermissionCheck;
import net.dramenix.xiaoxiao.ui.common.WristbandMinMaxActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class WristbandFragmentTest extends HealthTest {

    @Test
    public void showsWristbandReadingsColouredByLimits() {
        login();
        addWristband("爷爷的手环");
        MainActivity activity = openHealthTab();
        // The new user has exactly one wristband, so the spinner holds one entry.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spin_wristband_list)).getCount());
        // first reading 100/141/60 against 60-100, 90-140, 60-90: both ends count as in range
        assertEquals("100", card(activity, R.id.inc_card_1, R.id.true_value).getText().toString());
        assertEquals("正常值：90-140 mmHg", card(activity, R.id.inc_card_2, R.id.normal_value).getText().toString());
        // Card 1's 100 and card 3's 60 sit on limit edges and get the in-range colour, while card
        // 2's 141 exceeds 140 and gets the out-of-range colour.
        int in = activity.getColor(R.color.wristband_in_bound), out = activity.getColor(R.color.wristband_out_bound);
        assertEquals(in, card(activity, R.id.inc_card_1, R.id.true_value).getCurrentTextColor());
        assertEquals(out, card(activity, R.id.inc_card_2, R.id.true_value).getCurrentTextColor());
        assertEquals(in, card(activity, R.id.inc_card_3, R.id.true_value).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_watch).getVisibility());
    }

    @Test
    public void withoutWristbandShowsNoWristbandView() {
        login();
        MainActivity activity = openHealthTab();
        // With no wristband, the measure button and the spinner are hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_no_wristband).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_measure).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.spin_wristband_list).getVisibility());
    }

    @Test
    public void measureNowReloadsWithTheWristbandsNewReading() {
        login();
        addWristband("奶奶的手环");
        MainActivity activity = openHealthTab();
        TextView heart = card(activity, R.id.inc_card_1, R.id.true_value);
        // taps do nothing until the websocket is open; the wristband takes one reading for them all
        waitFor(() -> {
            // Tapping only while no toast has appeared stops the loop from sending more commands
            // once the first one has been accepted.
            if (ShadowToast.getTextOfLatestToast() == null) {
                click(activity, R.id.btn_measure);
            }
            return "正常发送测量指令～".equals(ShadowToast.getTextOfLatestToast());
        });
        // The first heart-rate reading was 100, so any other value on the card shows the tab has
        // reloaded with the new reading.
        waitFor(() -> !heart.getText().toString().equals("100"));
    }

    @Test
    public void myPositionAsksForLocationPermissionsThenLocates() {
        login();
        MainActivity activity = openHealthTab();
        click(activity, R.id.image_person);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PermissionCheck.GAODE_NEEDED_PERMISSIONS, request.requestedPermissions);
        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        // Denying the second permission is enough to get the failure toast.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, denied});
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(PermissionCheck.GAODE_NEEDED_PERMISSIONS);
        click(activity, R.id.image_person);
        // Once all permissions are granted, the second tap makes no new request (the last request
        // is still the same object) and enables my-location on the map view held as the
        // container's first child.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        MapView map = (MapView) ((ViewGroup) activity.findViewById(R.id.the_map)).getChildAt(0);
        assertTrue(map.getMap().isMyLocationEnabled());
    }

    @Test
    public void tappingNormalValueSetsLimitsAndTheCardShowsThem() {
        login();
        addWristband("外公的手环");
        MainActivity activity = openHealthTab();
        card(activity, R.id.inc_card_2, R.id.normal_value).performClick();
        // The limit editor is started for a result, and its Intent is reused to build the editor.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        WristbandMinMaxActivity limits = Robolectric.buildActivity(WristbandMinMaxActivity.class, intent).setup().get();
        type(limits, R.id.edit_min, "100");
        type(limits, R.id.edit_max, "150");
        click(limits, R.id.btn_max_min_submit);
        waitFor(limits::isFinishing);
        // Submitting 100-150 finishes with RESULT_CHANGED, which is handed back to MainActivity
        // through receiveResult.
        assertEquals(WristbandMinMaxActivity.RESULT_CHANGED, shadowOf(limits).getResultCode());

        shadowOf(activity).receiveResult(intent, WristbandMinMaxActivity.RESULT_CHANGED, null);
        TextView normal = card(activity, R.id.inc_card_2, R.id.normal_value);
        waitFor(() -> normal.getText().toString().equals("正常值：100-150 mmHg"));
        // Under the new 100-150 limits, the 141 reading that was out of range is now shown in
        // range.
        assertEquals(activity.getColor(R.color.wristband_in_bound), card(activity, R.id.inc_card_2, R.id.true_value).getCurrentTextColor());
    }

    @Test
    public void maxNotAboveMinIsRefused() {
        // Only the wristband's id and code and type 1 are given, which is enough for the editor to
        // start and check its inputs.
        Intent intent = new Intent().putExtra("wristband", "{\"id\":1,\"code\":\"865000000000001\"}").putExtra("type", 1);
        WristbandMinMaxActivity limits = Robolectric.buildActivity(WristbandMinMaxActivity.class, intent).setup().get();
        type(limits, R.id.edit_min, "80");
        type(limits, R.id.edit_max, "80");
        click(limits, R.id.btn_max_min_submit);
        // Equal values are refused, so the maximum must be strictly greater than the minimum.
        assertEquals("最大值必须大于最小值，请检查～", ShadowToast.getTextOfLatestToast());
        assertFalse(limits.isFinishing());
    }
}
