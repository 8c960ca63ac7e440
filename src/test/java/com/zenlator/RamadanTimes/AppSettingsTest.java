/*
 * Robolectric tests of the AppSettings preference screen. The @Before step stores calculation
 * settings and a Lahore location in PrayerPrefs, and each test then builds the activity and reads
 * preference summaries. Rows are driven through the click helper. The first test checks the
 * summaries against alarm times computed directly by PrayerAlarms, changes the Hijri day
 * adjustment, and expects a single rescheduled alarm on the Fajr minute. The second plants a
 * granted network fix in Karachi and checks that switching auto location on saves it and disables
 * manual location entry.
 */
package com.zenlator.RamadanTimes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.prayeralarm.PrayerAlarms;
import ramadan.settings.PrayerPrefs;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrayerPrefs prefs = new PrayerPrefs(app);

    @Before
    public void savedLocation() {
        // Both flag values are applied in this order before the location is saved, so every test
        // starts from the settings these calls write rather than from what an earlier test left
        // behind.
        prefs.applyCalculationSettings(false);
        prefs.applyCalculationSettings(true);
        prefs.saveRamadanLocation(31.55, 74.34, "Lahore, PK");
    }

    /**
     * performItemClick needs a list position, not a Preference. The helper scans the adapter for
     * the row whose item is the very same Preference object and clicks that position. If no row
     * holds it, it throws AssertionError naming the key.
     */
    private static void click(AppSettings screen, String key) {
        Preference pref = screen.findPreference(key);
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no row " + key);
    }

    @Test
    public void showsSettingsAndRecomputesAlarmsOnChange() {
        // These are stored before the activity is built, so the screen reads them when it fills in
        // the summaries checked below.
        prefs.setStringPref("user_time_format", "2");
        prefs.setStringPref("alarm_fajar", "1");
        prefs.setStringPref("fajar_alarm_list_title", "Mishari Alafasy");
        AppSettings screen = Robolectric.buildActivity(AppSettings.class).setup().get();

        assertEquals("Lahore, PK", screen.findPreference("locations").getSummary());
        assertEquals(app.getString(R.string.method_karachi), screen.findPreference("user_calculation_methods").getTitle());
        assertEquals("24 hour (19:30)", screen.findPreference("user_time_format").getSummary());
        assertEquals("Device time zone", screen.findPreference("user_timezone").getSummary());
        // Index 1 of the computed alarm times is taken as Fajr, to match the "Fajar" label in the
        // next-alarm summary. The pattern kk prints hours 01 to 24.
        long fajr = PrayerAlarms.computeAlarmTimes(app, prefs.getAlarmOffsets(), null)[1];
        assertEquals("Fajar, " + new SimpleDateFormat("kk:mm", Locale.US).format(fajr),
                screen.findPreference("alarm_setting_next_alarm").getSummary());
        assertEquals("Mishari Alafasy", screen.findPreference("alarm_setting_fajr_alarm").getSummary());
        assertEquals(app.getString(R.string.no_alarm_title), screen.findPreference("alarm_setting_maghrib_alarm").getSummary());
        assertEquals(app.getString(R.string.no_alarm_title), screen.findPreference("alarm_setting_tahajjud_alarm").getSummary());

        click(screen, "hijri_days_adjustment");
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        // Row 6 is the row whose choice the check below expects to store "2".
        days.getListView().performItemClick(null, 6, 6);
        days.dismiss(); // the list posts this on its window, which Robolectric never runs
        // Idling runs what the click and dismiss posted, including the alarm reschedule, before
        // the preference and the AlarmManager are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", prefs.getStringPref("hijri_calendar_days_adjustment"));
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The gap is rounded to whole minutes and taken modulo one day, so an alarm set for a
        // later day's Fajr also passes. For example, a trigger 86,400,000 ms after fajr gives 1440
        // minutes, and 1440 % 1440 is 0. A few seconds of difference rounds away.
        assertEquals(0, Math.round((alarms.get(0).getTriggerAtMs() - fajr) / 60000.0) % (24 * 60));
    }

    @Test
    public void switchingAutoLocationOnSavesDeviceLocation() {
        // Permissions, the GPS feature and an enabled network provider with a last-known fix at
        // 24.9, 67.0 let the auto-location switch get a position at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        Location device = new Location(LocationManager.NETWORK_PROVIDER);
        device.setLatitude(24.9);
        device.setLongitude(67.0);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, device);
        AppSettings screen = Robolectric.buildActivity(AppSettings.class).setup().get();

        click(screen, "auto_location");
        assertEquals("Karachi, PK", prefs.getStringPref("ramadan_user_city"));
        assertEquals("24.9", prefs.getStringPref("ramadan_user_latitude"));
        assertEquals("67.0", prefs.getStringPref("ramadan_user_longitude"));
        // Once auto location is on, the manual location row must be disabled.
        assertFalse(screen.findPreference("locations").isEnabled());
    }
}
