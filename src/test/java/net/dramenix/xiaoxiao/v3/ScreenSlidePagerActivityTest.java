/*
 * Opens the slide pager from the debug screen and checks the back key. It steps one page left,
 * from 4 to 3 and from 1 to 0, and it finishes the activity only when pressed on the first page.
 */
package net.dramenix.xiaoxiao.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.ViewPager;

import net.dramenix.xiaoxiao.AppTest;
import net.dramenix.xiaoxiao.DebugActivity;
import net.dramenix.xiaoxiao.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreenSlidePagerActivityTest extends AppTest {

    @Test
    public void backStepsLeftAndLeavesFromTheFirstPage() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        click(debug, R.id.buttonSlidePager);
        // Built from the intent the debug button started, so the pager gets the same extras as in
        // the app.
        ScreenSlidePagerActivity activity = Robolectric.buildActivity(ScreenSlidePagerActivity.class, shadowOf(debug).getNextStartedActivity()).setup().get();
        ViewPager pager = activity.findViewById(R.id.home_page_v3_view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // setCurrentItem jumps straight to a page, so each back press starts from a known
        // position.
        pager.setCurrentItem(4);
        activity.onBackPressed();
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1);
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
