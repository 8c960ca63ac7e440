package com.zenlator.RamadanTimes;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ramadan.settings.PrayerPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.RealTabActivity.class, TabHostShadows.RealTabHost.class,
        TabHostShadows.RealTabSpec.class, TabHostShadows.InPlaceActivities.class})
public class MainTest {
    @Test
    public void showsSevenTabsWithClockFirst() {
        PrayerPrefs prefs = new PrayerPrefs(RuntimeEnvironment.getApplication());
        prefs.applyCalculationSettings(false);
        prefs.applyCalculationSettings(true);
        prefs.saveRamadanLocation(31.55, 74.34, "Lahore, PK");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(7, main.getTabWidget().getTabCount());
        TextView location = main.getTabHost().getCurrentView().findViewById(R.id.txtLocation);
        assertEquals("Lahore, PK", location.getText().toString());
    }
}
