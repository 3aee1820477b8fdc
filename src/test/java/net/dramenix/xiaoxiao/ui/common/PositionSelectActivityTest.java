/*
 * Tests the area picker opened from the service tab. Choosing an area finishes the picker and
 * updates the tab's current-area text. The choice is kept on the server, so a tab opened with a
 * new token for the same phone shows it too. A second test opens the picker with the literal text
 * null as its area-list extra and checks that it shows a hint toast and attaches no adapter.
 */
package net.dramenix.xiaoxiao.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import net.dramenix.xiaoxiao.MainActivity;
import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.ui.service.ServiceTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PositionSelectActivityTest extends ServiceTest {

    @Test
    public void chosenAreaIsKeptAndShownOnTheTab() {
        // a user of its own, so the area chosen here stays out of the other tests
        MainActivity main = openServiceTab(server.newToken("13800000002"));
        waitFor(() -> areaText(main).getText().toString().equals("当前位置：北京市朝阳区"));
        areaText(main).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PositionSelectActivity activity = Robolectric.buildActivity(PositionSelectActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.position_item_recycler_view);
        // Three area buttons are listed; the third one is picked.
        assertEquals(3, list.getChildCount());
        Button shanghai = (Button) list.getChildAt(2);
        assertEquals("上海市浦东新区", shanghai.getText().toString());
        shanghai.performClick();
        // The picker finishes on selection, and the tab then shows the chosen area.
        waitFor(activity::isFinishing);
        waitFor(() -> areaText(main).getText().toString().equals("当前位置：上海市浦东新区"));
        // kept by the server: a fresh tab shows it too
        MainActivity again = openServiceTab(server.newToken("13800000002"));
        waitFor(() -> areaText(again).getText().toString().equals("当前位置：上海市浦东新区"));
    }

    @Test
    public void openedBeforeTheAreasLoadShowsHint() {
        // what the contact page sends before its areas have loaded
        Intent intent = new Intent().putExtra("positionListString", "null");
        PositionSelectActivity activity = Robolectric.buildActivity(PositionSelectActivity.class, intent).setup().get();
        assertEquals("当前位置信息未初始化～", ShadowToast.getTextOfLatestToast());
        // With no areas, the list gets no adapter at all.
        assertNull(((RecyclerView) activity.findViewById(R.id.position_item_recycler_view)).getAdapter());
    }
}
