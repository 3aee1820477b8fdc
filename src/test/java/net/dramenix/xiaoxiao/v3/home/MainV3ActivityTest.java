/*
 * Tests the v3 home screen. Reached from the debug screen, it shows three ad pages, service slots
 * and four recommendations, and the first slot starts ZhaoActivity. A reload whose reply holds two
 * ads, one without a name, leaves a single page. After a fresh layout pass the pager still sits on
 * page 0.
 */
package net.dramenix.xiaoxiao.v3.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import java.time.Duration;

import net.dramenix.xiaoxiao.AppTest;
import net.dramenix.xiaoxiao.DebugActivity;
import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.v3.zhao.ZhaoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainV3ActivityTest extends AppTest {

    /**
     * Moves the main looper's clock forward by millis and returns true, so it can sit inside a
     * waitFor condition joined with &&.
     */
    private static boolean idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return true;
    }

    @Test
    public void showsHomePageAndFirstSlotOpensZhao() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        click(debug, R.id.buttonHomeV3);
        MainV3Activity activity = Robolectric.buildActivity(MainV3Activity.class, shadowOf(debug).getNextStartedActivity()).setup().get();
        ViewPager pager = activity.findViewById(R.id.home_page_v3_view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        // Picasso hands its results over after a delay, which only passes on the clock.
        waitFor(() -> idleFor(250) && pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.home_page_v3_ad_image)).getDrawable() != null);
        assertEquals("找服务", text(activity.findViewById(R.id.service_item_0), R.id.service_item_text));
        assertEquals("紧急求助", text(activity.findViewById(R.id.service_item_3), R.id.service_item_text));

        RecyclerView recommendations = activity.findViewById(R.id.home_page_v3_scroll);
        // A view holder exists only once position 1 has been laid out, so this waits for the
        // second row to be on screen.
        waitFor(() -> recommendations.findViewHolderForAdapterPosition(1) != null);
        assertEquals(4, recommendations.getAdapter().getItemCount());
        View second = recommendations.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("陪诊服务", text(second, R.id.service_name));
        assertEquals("陪同就医、挂号取药", text(second, R.id.service_recommended));
        assertEquals("¥80/次", text(second, R.id.service_price));

        click(activity, R.id.service_item_0);
        Intent zhao = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZhaoActivity.class.getName(), zhao.getComponent().getClassName());
        // The screen built from that intent does not finish itself during setup.
        assertFalse(Robolectric.buildActivity(ZhaoActivity.class, zhao).setup().get().isFinishing());
    }

    @Test
    public void reloadWithAnAdMissingItsNameKeepsThePagerConsistent() {
        MainV3Activity activity = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.home_page_v3_view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        // Replaces only the next homepage reply, and its second ad has no name field.
        server.answerNext("/v3/homepage", "{\"code\":\"200\",\"data\":{\"ads\":["
                + "{\"url\":\"" + server.url() + "/v3/ad2.png\",\"name\":\"居家安全\"},{\"url\":\"" + server.url() + "/v3/ad3.png\"}]}}");
        // The long click on the title makes the screen load the homepage again, which picks up the
        // reply set above.
        activity.homePageV3Title.performLongClick();
        waitFor(() -> pager.getAdapter().getCount() == 1);
        // the pager is laid out again, as when the user scrolls the screen
        pager.requestLayout();
        // Idling lets the requested layout pass run, after which the current item must be 0, the
        // only valid page of a one-page adapter.
        idleFor(250);
        assertEquals(0, pager.getCurrentItem());
    }
}
