/*
 * Checks that each of MainActivity's five bottom tabs switches the ViewPager to its own page. It
 * also checks that the page holds the expected fragment type, and that the fragment's view
 * contains a view specific to it.
 */
package com.evnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.evnofen.activity.MainActivity;
import com.evnofen.fragment.HomeFragment;
import com.evnofen.fragment.MarketFragment;
import com.evnofen.fragment.MineFragment;
import com.evnofen.fragment.NewsFragment;
import com.evnofen.fragment.ShopFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void eachTabOpensItsFragment() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RadioGroup tabs = activity.findViewById(R.id.rg_tab);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The tab index selects the matching entry in fragments and in views, so the two arrays
        // must stay in tab order.
        Class<?>[] fragments = {HomeFragment.class, MarketFragment.class, NewsFragment.class, ShopFragment.class,
                MineFragment.class};
        int[] views = {R.id.ll_market, R.id.rv_list, R.id.rv_list, R.id.web_view, R.id.bt_exit};
        // Walks from last to first. Since the pager starts on page 0, every click changes the
        // current page.
        for (int i = fragments.length - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            assertEquals(i, pager.getCurrentItem());
            // The getView check below needs getItem to return the fragment already attached, not a
            // fresh instance.
            Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            assertTrue(fragments[i].isInstance(fragment));
            assertNotNull(fragment.getView().findViewById(views[i]));
        }
    }
}
