/*
 * A Robolectric test that Home shows three tabs titled Taraweeh, Surah and Juz, and that only the
 * selected tab is highlighted. The tab classes run with the TabHostShadows listed in the config.
 * assertSelected reads each tab's ColorDrawable background and expects #6E8C1F at the selected
 * index and #CEDCC6 everywhere else.
 */
package com.zenlator.RamadanTimes;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.RealTabActivity.class, TabHostShadows.RealTabHost.class,
        TabHostShadows.RealTabSpec.class, TabHostShadows.InPlaceActivities.class})
public class HomeTest {
    private static void assertSelected(TabWidget tabs, int selected) {
        for (int i = 0; i < 3; i++) {
            // The background is cast to ColorDrawable, so a tab with any other kind of background
            // fails with ClassCastException instead of a color mismatch.
            int color = ((ColorDrawable) tabs.getChildAt(i).getBackground()).getColor();
            assertEquals("tab " + i + " of " + selected, Color.parseColor(i == selected ? "#6E8C1F" : "#CEDCC6"), color);
        }
    }

    @Test
    public void threeTabsWithTheSelectedOneHighlighted() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        TabHost host = home.getTabHost();
        TabWidget tabs = host.getTabWidget();
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"Taraweeh", "Surah", "Juz"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        assertSelected(tabs, 0);
        // The visiting order 2, 1, 0 moves the highlight off a previously selected tab at every
        // step, including the return to the first tab.
        for (int tab : new int[] {2, 1, 0}) {
            host.setCurrentTab(tab);
            assertSelected(tabs, tab);
        }
    }
}
