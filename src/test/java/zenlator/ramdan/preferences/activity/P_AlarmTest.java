/*
 * Tests the per-prayer adhan screen P_Alarm, which is opened with a "namaz" extra naming the
 * prayer. Choices made on its preference fragment are read back from PrayerPrefs under keys
 * prefixed with that prayer. Each change is expected to reschedule a single alarm whose intent
 * targets SalahRecevier. Picking a sound also starts BackgroundService to preview it, and pausing
 * the screen sends a dismiss.
 */
package zenlator.ramdan.preferences.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.zenlator.RamadanTimes.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.TimeZone;

import ramadan.settings.PrayerPrefs;
import zenlator.ramdan.services.BackgroundService;
import zenlator.ramdan.services.SalahRecevier;

@RunWith(RobolectricTestRunner.class)
public class P_AlarmTest {
    /**
     * Kept so tearDown can restore the zone that setUp replaces with UTC, which keeps alarm times
     * independent of the machine running the tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private PrayerPrefs prefs;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        prefs = new PrayerPrefs(app);
        prefs.applyCalculationSettings(false);
        prefs.applyCalculationSettings(true);
        prefs.saveRamadanLocation(5.56, -0.2, "Accra, GH");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private ActivityController<P_Alarm> open(String namaz) {
        Intent intent = new Intent(app, P_Alarm.class).putExtra("namaz", namaz);
        return Robolectric.buildActivity(P_Alarm.class, intent).setup();
    }

    private static PreferenceFragmentCompat screen(ActivityController<P_Alarm> controller) {
        return (PreferenceFragmentCompat) controller.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private static boolean checked(PreferenceFragmentCompat screen, String key) {
        return ((CheckBoxPreference) screen.findPreference(key)).isChecked();
    }

    private Intent scheduledAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // Exactly one alarm is expected even after two changes in the second test, so each change
        // must replace the prayer's earlier alarm rather than add another.
        assertEquals(1, alarms.size());
        Intent alarm = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(SalahRecevier.class.getName(), alarm.getComponent().getClassName());
        return alarm;
    }

    @Test
    public void choosingAdhanSavesItPlaysItAndSchedulesTheAlarm() {
        ActivityController<P_Alarm> fajar = open("fajar");
        PreferenceFragmentCompat screen = screen(fajar);
        assertTrue(checked(screen, "alarm_list_0"));

        // a choice made after the screen was left and shown again is still saved
        fajar.pause().stop().restart().start().resume();
        screen.findPreference("alarm_list_2").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("alaqsa", prefs.getStringPref("fajar_alarm_list"));
        assertEquals("Al-Aqsa", prefs.getStringPref("fajar_alarm_list_title"));
        // The eight sound choices act as one group: only the picked index, 2, stays checked.
        for (int i = 0; i < 8; i++) {
            assertEquals("alarm_list_" + i, i == 2, checked(screen, "alarm_list_" + i));
        }
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("com.zenlator.RamadanTimes.ACTION_PLAY", play.getAction());
        // The preview plays the bare name, while the scheduled alarm below uses "alaqsa_n" because
        // full adhan is off.
        assertEquals("alaqsa", play.getStringExtra("com.zenlator.RamadanTimes.EXTRA_FILE_NAME"));

        // leaving the screen while the preview plays dismisses the service
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/raw/alaqsa")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Robolectric.buildService(BackgroundService.class, play).create().startCommand(0, 1);
        fajar.pause();
        assertEquals("com.zenlator.RamadanTimes.ACTION_DISMISS", shadowOf(app).getNextStartedService().getAction());

        Intent alarm = scheduledAlarm();
        assertEquals(1, alarm.getIntExtra("intent_code", -1));
        assertEquals("alaqsa_n", alarm.getStringExtra("filename"));
    }

    @Test
    public void offsetAndFullAdhanAreSavedPerPrayer() {
        prefs.setStringPref("fajar_alarm_list", "makkah");
        // Makkah is preset as Fajar's sound, so the screen opens with index 7 checked.
        prefs.setStringPref("alarm_fajar", "0");
        ActivityController<P_Alarm> fajar = open("fajar");
        PreferenceFragmentCompat screen = screen(fajar);
        assertTrue(checked(screen, "alarm_list_7"));

        ListPreference offset = screen.findPreference("alarm_offset");
        // The offset is set directly and the full-adhan box is clicked, then one idle lets both
        // changes be saved and scheduled.
        offset.setValue("-15");
        screen.findPreference("alarm_full_azan").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-15", prefs.getStringPref("fajar_alarm_offset"));
        assertEquals("15 minutes before", offset.getSummary().toString());
        assertTrue(prefs.getBooleanPref("fajar_alarm_full_azan"));
        Intent alarm = scheduledAlarm();
        assertEquals("makkah", alarm.getStringExtra("filename"));
        // The offset of -15 is shown as a positive count of minutes before the prayer, both in the
        // summary and in the alarm message.
        assertEquals("15 minutes left until Fajar", alarm.getStringExtra("message"));
        fajar.pause().stop().destroy();

        // Opening Maghrib after Fajar checks that Fajar's values were kept under Fajar's keys
        // only.
        ActivityController<P_Alarm> maghrib = open("maghrib");
        screen = screen(maghrib);
        assertTrue(checked(screen, "alarm_list_0"));
        assertEquals("0", ((ListPreference) screen.findPreference("alarm_offset")).getValue());
        assertFalse(checked(screen, "alarm_full_azan"));
        maghrib.pause().stop().destroy();

        fajar = open("fajar");
        screen = screen(fajar);
        assertTrue(checked(screen, "alarm_list_7"));
        assertEquals("-15", ((ListPreference) screen.findPreference("alarm_offset")).getValue());
        assertTrue(checked(screen, "alarm_full_azan"));
        assertEquals("-15", prefs.getStringPref("fajar_alarm_offset"));
        // Viewing Maghrib saved nothing for it, so its sound key stays empty.
        assertEquals("", prefs.getStringPref("maghrib_alarm_list"));

        fajar.pause().stop().destroy();
        // Tahajjud's offset is described relative to Fajar, and -60 minutes reads as "1 hour"
        // rather than "60 minutes".
        prefs.setStringPref("tahajjud_alarm_offset", "-60");
        ListPreference tahajjudOffset = screen(open("tahajjud")).findPreference("alarm_offset");
        assertEquals("1 hour before Fajar", tahajjudOffset.getSummary().toString());
    }
}
