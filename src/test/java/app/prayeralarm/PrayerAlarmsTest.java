/*
 * Robolectric tests of PrayerAlarms. computeAlarmTimes builds today's alarm instants from the
 * saved Lahore location and the per-prayer offsets written through PrayerPrefs. findNextAlarmIndex
 * chooses which alarm comes next, and scheduleNextAlarm gives it to AlarmManager, whose shadow the
 * tests inspect. setUp fixes the default zone and location, and tearDown restores the zone.
 * Expected times come from PrayerCalculator at run time rather than fixed values, so the
 * assertions hold on any day.
 */
package app.prayeralarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

import app.prayer.PrayerTimes;
import calculation.CalcParams;
import calculation.CalcSettings;
import calculation.PrayerCalculator;
import ramadan.settings.PrayerPrefs;

@RunWith(RobolectricTestRunner.class)
public class PrayerAlarmsTest {
    /**
     * Milliseconds; times are compared to the minute by dividing by MINUTE, so differing seconds
     * do not fail the assertions.
     */
    private static final long MINUTE = 60000L, DAY = 86400000L;
    /**
     * Captured when the test instance is built, before setUp changes the default, so tearDown can
     * restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrayerPrefs prefs = new PrayerPrefs(app);

    @Before
    public void setUp() {
        // Karachi is UTC+5 with no daylight saving, matching the zone 5 passed to CalcParams
        // below, so today() and the computed alarms agree.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Karachi"));
        prefs.applyCalculationSettings(false);
        prefs.applyCalculationSettings(true);
        // The "PK" suffix is the country code that saveRamadanLocation reads to choose the
        // calculation method, which the test expects to be Karachi's.
        prefs.saveRamadanLocation(31.55, 74.34, "Lahore, PK");
    }

    // today's alarm times by the real clock: Time.setToNow (the null case) reads Robolectric's
    // clock, which stands in 1970
    private long[] todaysAlarmTimes() {
        Time day = new Time();
        day.set(System.currentTimeMillis());
        return PrayerAlarms.computeAlarmTimes(app, prefs.getAlarmOffsets(), day);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    // today at an H.MM time, to the minute
    private static long today(double hmm) {
        Calendar c = Calendar.getInstance();
        int h = (int) hmm;
        c.set(Calendar.HOUR_OF_DAY, h);
        // Rounding the fraction avoids float error: for 5.07, (5.07 − 5) × 100 is about 6.9999,
        // which truncation would read as 6 minutes; round gives 7, so 05:07.
        c.set(Calendar.MINUTE, (int) Math.round((hmm - h) * 100));
        return c.getTimeInMillis() / MINUTE;
    }

    @Test
    public void nextEnabledAlarmIsScheduledAtItsTimePlusOffset() {
        // Offsets are minutes from the prayer time; this puts the tahajjud alarm an hour before
        // Fajr.
        prefs.setStringPref("tahajjud_alarm_offset", "-60");
        // "0" switches a prayer's alarm on and "" switches it off, as the second test does.
        prefs.setStringPref("alarm_fajar", "0");
        prefs.setStringPref("fajar_alarm_list", "beep");
        prefs.setStringPref("fajar_alarm_offset", "-10");
        prefs.setStringPref("alarm_maghrib", "0");
        prefs.setStringPref("maghrib_alarm_list", "alaqsa");
        prefs.setBooleanPref("maghrib_alarm_full_azan", true);
        long[] times = todaysAlarmTimes();

        // Lahore at +5, Karachi method (Fajr and Isha 18 degrees)
        PrayerTimes lahore = new PrayerCalculator().calculate(new CalcParams(31.55, 74.34, 5, 1, 1, false, 18, 18, 90,
                new CalcSettings(21.42667, 39.82611, 3, -2, 18, 17, false, 90)), null);
        // Slot 0 is tahajjud at Fajr minus 60, slot 1 Fajr minus 10, and slot 2 Maghrib (times[5])
        // with no offset.
        assertEquals(today(lahore.times[0]) - 60, times[0] / MINUTE);
        assertEquals(today(lahore.times[0]) - 10, times[1] / MINUTE);
        assertEquals(today(lahore.times[5]), times[2] / MINUTE);

        long now = System.currentTimeMillis();
        // Before the Fajr alarm the next is 1, between Fajr and Maghrib it is 2, and after Maghrib
        // it wraps to tomorrow's Fajr, so 1 again; 1 is expected even before the tahajjud time.
        int next = now < times[1] ? 1 : now < times[2] ? 2 : 1;
        assertEquals(next, PrayerAlarms.findNextAlarmIndex(app, times));
        PrayerAlarms.scheduleNextAlarm(app, times);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // After Maghrib the trigger is exactly one day later: a Fajr alarm at 04:50 today fires at
        // 04:50 tomorrow.
        assertEquals(times[next] + (now < times[2] ? 0 : DAY), alarm.triggerAtTime);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // "beep" is stored but "beep_n" is expected, while Maghrib's full-azan sound is expected
        // unchanged.
        assertEquals(next == 1 ? "beep_n" : "alaqsa", intent.getStringExtra("filename"));
        assertEquals(next == 1 ? "10 minutes left until Fajar" : "It is time for Maghrib",
                intent.getStringExtra("message"));
        // Only one alarm is pending after scheduling.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void turningAlarmsOffLeavesAtMostOnePending() {
        long[] times = todaysAlarmTimes();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Maghrib only, then Fajar only, then none
        for (String on : new String[] {"maghrib", "fajar", null}) {
            prefs.setStringPref("alarm_maghrib", "maghrib".equals(on) ? "0" : "");
            prefs.setStringPref("alarm_fajar", "fajar".equals(on) ? "0" : "");
            PrayerAlarms.scheduleNextAlarm(app, times);
            // Each call replaces the pending alarm rather than adding one, so one alarm stays
            // pending while any prayer is on and none once all are off.
            assertEquals(on == null ? 0 : 1, alarms.getScheduledAlarms().size());
        }
    }
}
