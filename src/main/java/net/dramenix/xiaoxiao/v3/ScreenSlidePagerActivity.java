/*
 * Shows a ViewPager of five pages, each holding a new ScreenSlidePageFragment, and changes Back so
 * it steps to the previous page before leaving. onCreate sets the layout, finds the pager and
 * gives it the inner adapter, which creates fragments on demand through the support fragment
 * manager. onBackPressed reads the pager's current item, so the pager must be set before any Back
 * press.
 */
package net.dramenix.xiaoxiao.v3;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.dramenix.xiaoxiao.R;

public class ScreenSlidePagerActivity extends FragmentActivity {

    /**
     * Fixed page count returned by getCount; positions run from 0 to 4.
     */
    private static final int NUM_PAGES = 5;

    private ViewPager mPager;

    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_v3);

        mPager = findViewById(R.id.home_page_v3_view_pager);
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onBackPressed() {
        // On the first page Back falls through to the default handling, which finishes the
        // activity.
        if (mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            // For example, Back on page 3 moves to page 2 instead of leaving.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            // With this behavior only the page on screen reaches the resumed state; the others
            // stop at started.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Position is ignored, so every page gets an identical new fragment; the state adapter
            // saves and destroys pages that go out of range.
            return new ScreenSlidePageFragment();
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
