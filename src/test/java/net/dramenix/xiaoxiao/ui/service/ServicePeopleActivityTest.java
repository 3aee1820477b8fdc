/*
 * Opens the service people screen in two ways. From the first service tile, it lists two people
 * with text and an avatar, and the order button starts a dial intent. Opened directly with the
 * name of an item nobody offers, a hint replaces both the list and the order button.
 */
package net.dramenix.xiaoxiao.ui.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.dramenix.xiaoxiao.MainActivity;
import net.dramenix.xiaoxiao.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServicePeopleActivityTest extends ServiceTest {

    @Test
    public void listsPeopleAndOrderOpensDialer() {
        MainActivity main = openServiceTab(server.newToken("13800000001"));
        waitFor(() -> tileText(main, R.id.service_item_0).length() > 0);
        main.findViewById(R.id.service_item_0).performClick();
        // The tile's own intent is used, so the people screen gets exactly the extras the tile
        // passes.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ServicePeopleActivity activity = Robolectric.buildActivity(ServicePeopleActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.serviceItemPeopleList);
        waitFor(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("王芳", ((TextView) first.findViewById(R.id.mainText)).getText().toString());
        assertEquals("从事助浴服务五年，细心耐心。", ((TextView) first.findViewById(R.id.subText)).getText().toString());
        // waitForImage moves the clock forward, which lets Picasso's delayed hand-over reach the
        // avatar view.
        waitForImage(first.findViewById(R.id.avatar));
        click(activity, R.id.button_order_immediately);
        Intent dial = waitForStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001001", dial.getDataString());
    }

    @Test
    public void itemWithNobodyShowsHint() {
        logIn("13800000001");
        // Only a name extra is given; the hint asserted below embeds that name.
        Intent intent = new Intent().putExtra("name", "康复理疗");
        ServicePeopleActivity activity = Robolectric.buildActivity(ServicePeopleActivity.class, intent).setup().get();
        View frame = activity.findViewById(R.id.frameNoPeople);
        waitFor(() -> frame.getVisibility() == View.VISIBLE);
        assertEquals("没有做康复理疗的服务员~", ((TextView) activity.findViewById(R.id.textNoPeople)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.button_order_immediately).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.serviceItemPeopleList).getVisibility());
    }
}
