package net.dramenix.xiaoxiao.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import net.dramenix.xiaoxiao.AppTest;
import net.dramenix.xiaoxiao.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreenSlidePagerActivityTest extends AppTest {

    @Test
    public void backStepsLeftAndLeavesFromTheFirstPage() {
        ScreenSlidePagerActivity activity = Robolectric.buildActivity(ScreenSlidePagerActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.home_page_v3_view_pager);
        assertEquals(5, pager.getAdapter().getCount());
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
