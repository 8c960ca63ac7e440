/*
 * Robolectric tests of the tabbed Main screen, run with the TabHostShadows shadows installed. They
 * cover seven tabs with the clock tab first, tab texts and icons that switch to an active image
 * for the selected tab, a location dialog driven by intent extras, and a back press that exits
 * only when repeated within two seconds. Before every test, saveLocation resets the static
 * Main.currentTab and saves a location whose name the first tab shows.
 */
package com.zenlator.RamadanTimes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ramadan.settings.PrayerPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.RealTabActivity.class, TabHostShadows.RealTabHost.class,
        TabHostShadows.RealTabSpec.class, TabHostShadows.InPlaceActivities.class})
public class MainTest {
    // Values returned when the location is saved. Items 1 and 2 are one-based indexes into the
    // calculation-method and Asr arrays, as the dialog test reads them.
    private String[] userPref;

    @Before
    public void saveLocation() {
        // currentTab is static and outlives any activity, so it is reset before every test.
        Main.currentTab = 0;
        PrayerPrefs prefs = new PrayerPrefs(RuntimeEnvironment.getApplication());
        prefs.applyCalculationSettings(false);
        prefs.applyCalculationSettings(true);
        userPref = prefs.saveRamadanLocation(31.55, 74.34, "Lahore, PK");
    }

    // Returns the resource id the tab icon's drawable was created from, which tells which image is
    // shown.
    private static int icon(TabWidget tabs, int i) {
        ImageView icon = tabs.getChildTabViewAt(i).findViewById(R.id.icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsSevenTabsWithClockFirst() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(7, main.getTabWidget().getTabCount());
        TextView location = main.getTabHost().getCurrentView().findViewById(R.id.txtLocation);
        assertEquals("Lahore, PK", location.getText().toString());
    }

    @Test
    public void tabsShowTextsAndSelectedTabSwapsToActiveIcon() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TabWidget tabs = main.getTabWidget();
        int[] texts = {R.string.prayertimes, R.string.monthtimes, R.string.settings, R.string.dua, R.string.home,
                R.string.live, R.string.more};
        int[] icons = {R.drawable.time_active, R.drawable.calendar_deactive, R.drawable.settings_deactive,
                R.drawable.dua_deactive1, R.drawable.home_deactive, R.drawable.live_deactive_uae, R.drawable.more_deactive};
        for (int i = 0; i < 7; i++) {
            assertEquals(main.getString(texts[i]), ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.text)).getText().toString());
            assertEquals("tab " + i, icons[i], icon(tabs, i));
        }
        // The selected tab is disabled while the others stay enabled, as the checks after the
        // switch confirm.
        assertFalse(tabs.getChildTabViewAt(0).isEnabled());

        main.getTabHost().setCurrentTab(3);
        assertEquals(R.drawable.dua_active, icon(tabs, 3));
        assertEquals(R.drawable.time_deactive, icon(tabs, 0));
        // Tab 5 goes back to live_deactive, not the live_deactive_uae it started with.
        assertEquals(R.drawable.live_deactive, icon(tabs, 5));
        assertFalse(tabs.getChildTabViewAt(3).isEnabled());
        assertTrue(tabs.getChildTabViewAt(0).isEnabled());
    }

    @Test
    public void locationUpdateExtrasShowTheLocationInfoDialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class)
                .putExtra("show_location_update_dialog", "show_location_update_dialog")
                .putExtra("user_pref", userPref);
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals(main.getString(R.string.text_location_name, "Lahore, PK"), shadow.getTitle().toString());
        String[] methods = main.getResources().getStringArray(R.array.cal_methods);
        String[] asr = main.getResources().getStringArray(R.array.noon);
        // Stored indexes are one-based, hence the minus one: a stored "1" picks methods[0].
        assertEquals(main.getString(R.string.text_location_info, methods[Integer.parseInt(userPref[1]) - 1],
                asr[Integer.parseInt(userPref[2]) - 1]), shadow.getMessage().toString());
        // Main removes the extra once the dialog is shown.
        assertFalse(main.getIntent().hasExtra("show_location_update_dialog"));
    }

    @Test
    public void backExitsOnlyOnSecondPressWithinTwoSeconds() throws InterruptedException {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Waiting past two seconds makes the first press expire, so this press only warns again.
        Thread.sleep(2100); // Main reads the wall clock
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // This press comes within two seconds of the previous one, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
