/*
 * Checks the service tab in MainActivity. With a known token, the area, poster, tiles and three
 * bottom entries load, and seven items leave the eighth tile saying more to come. Adding three
 * copies to the server's items fills the tenth tile. With a token the server does not know,
 * tapping the area before it loads only raises a toast.
 */
package net.dramenix.xiaoxiao.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.dramenix.xiaoxiao.MainActivity;
import net.dramenix.xiaoxiao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ServiceFragmentTest extends ServiceTest {

    @Test
    public void showsPosterItemsImagesAndArea() {
        MainActivity activity = openServiceTab(server.newToken("13800000001"));
        LinearLayout bottom = activity.findViewById(R.id.service_bottom);
        // Area text, the bottom row and the first tile load separately, so all three are awaited
        // in one condition.
        waitFor(() -> areaText(activity).getText().toString().equals("当前位置：北京市朝阳区")
                && bottom.getChildCount() == 3 && tileText(activity, R.id.service_item_0).length() > 0);
        assertEquals("助浴", tileText(activity, R.id.service_item_0).getText().toString());
        assertEquals("代购", tileText(activity, R.id.service_item_6).getText().toString());
        // seven items: the eighth tile says more to come, the rest stay blank
        assertEquals("待续", tileText(activity, R.id.service_item_7).getText().toString());
        assertEquals("", tileText(activity, R.id.service_item_8).getText().toString());
        assertEquals("社区活动", ((TextView) bottom.getChildAt(0).findViewById(R.id.service_bottom_item_text)).getText().toString());
        waitForImage(activity.findViewById(R.id.service_poster));
        waitForImage(activity.findViewById(R.id.service_item_7).findViewById(R.id.service_item_image));
    }

    @Test
    public void tenItemsLeaveNoPlaceholder() {
        // Snapshot of the seeded items, so the finally block can restore the shared list for later
        // tests.
        List<JsonObject> seeded = new ArrayList<>(server.services.items);
        try {
            // Adds items named 8 to 10, copies of the first item, so the ten items fill tiles 0 to
            // 9.
            for (int i = 8; i <= 10; i++) {
                JsonObject item = seeded.get(0).deepCopy();
                item.addProperty("name", "服务" + i);
                server.services.items.add(item);
            }
            MainActivity activity = openServiceTab(server.newToken("13800000001"));
            waitFor(() -> tileText(activity, R.id.service_item_9).length() > 0);
            assertEquals("服务10", tileText(activity, R.id.service_item_9).getText().toString());
        } finally {
            // Gson's JsonObject compares by content, and the renamed copies equal no seeded item,
            // so retainAll drops just those copies.
            server.services.items.retainAll(seeded);
        }
    }

    @Test
    public void areaTapBeforeAreasLoadOpensNothing() {
        // The server answers not-logged-in for this token, so the areas never load.
        MainActivity activity = openServiceTab("a-token-the-server-does-not-know");
        waitForToast("请先登录");
        areaText(activity).performClick();
        // The tap only shows the still-loading toast and starts no screen, as the null check
        // confirms.
        assertEquals("当前位置正在初始化～请稍后", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
