/*
 * Robolectric tests of the app's alarms and notifications. They cover the reminder for the next
 * notable Islamic date, scheduled by PrayerAlarms and shown by SalahRecevier, and the Taraweeh
 * reminder and daily summary, which MyBroadCastReceiver handles by its int extra "checking". They
 * also cover the repeating daily alarm that NotificationCreator starts. setUp makes UTC the
 * default zone, so the test's Calendar and the app read days in the same zone, and grants
 * POST_NOTIFICATIONS so notifications can be posted. Receivers are called directly through
 * onReceive, and results are read back from Robolectric's shadow alarm and notification managers.
 */
package com.zenlator.RamadanTimes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.prayer.HijriCalendar;
import app.prayeralarm.PrayerAlarms;
import common.PreferenceStore;
import hijri.HijriDataSource;
import hijri.HijriDate;
import ramadan.settings.PrayerPrefs;
import zenlator.ramdan.services.SalahRecevier;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * Milliseconds in 24 hours: 24 * 3600 * 1000.
     */
    private static final long DAY = 86400000L;
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
    }

    /**
     * The intent that the alarm's PendingIntent would deliver when it fires.
     */
    private static Intent saved(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /**
     * Builds the intent an Islamic-date alarm carries, with a fixed title and message and the
     * given event time, and passes it straight to the receiver.
     */
    private void fireIslamicDate(long time) {
        Intent intent = new Intent(app, SalahRecevier.class);
        intent.putExtra("title", "Ashura");
        intent.putExtra("message", "Sat, June 26, 2027");
        intent.putExtra("time", time);
        intent.putExtra("islamic_dates", true);
        new SalahRecevier().onReceive(app, intent);
    }

    private Intent taraweeh(int checking) {
        return new Intent(app, MyBroadCastReceiver.class).putExtra("checking", checking);
    }

    @Test
    public void islamicDateReminderIsSetForTheNextNotableDateAndShown() {
        long first = Long.MAX_VALUE;
        String name = null;
        // The Hijri year for now, with no adjustment. The years before and after are scanned too,
        // so dates near a year boundary are found.
        int year = HijriCalendar.getHijriYear(0);
        Calendar date = Calendar.getInstance();
        for (int y = year - 1; y <= year + 1; y++) {
            for (HijriDate d : new HijriDataSource().getDates()) {
                // g holds day, one-based month and year, hence the minus one when filling the
                // Calendar.
                double[] g = HijriCalendar.hijriToGregorianParts(d.getDay(), d.getMonth(), y, 0);
                // clear() zeroes the time fields, so each candidate is midnight of its day in UTC.
                date.clear();
                date.set((int) g[2], (int) g[1] - 1, (int) g[0]);
                // Keeps the earliest date strictly after now, so today's date, whose midnight has
                // passed, is skipped.
                if (date.getTimeInMillis() > System.currentTimeMillis() && date.getTimeInMillis() < first) {
                    first = date.getTimeInMillis();
                    name = d.getName();
                }
            }
        }

        PrayerAlarms.scheduleIslamicDates(app);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // Compared in whole seconds, so sub-second differences in how the trigger is computed do
        // not fail the test.
        assertEquals(first / 1000, scheduled.get(0).getTriggerAtMs() / 1000);
        Intent reminder = saved(scheduled.get(0));
        assertEquals(name, reminder.getStringExtra("title"));

        // Delivers the scheduled intent itself. The reminder is posted under notification id 2.
        new SalahRecevier().onReceive(app, reminder);
        Notification shown = notifications().getNotification(2);
        assertEquals("ramadan_times", shown.getChannelId());
        assertEquals(name, shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(reminder.getStringExtra("message"), shown.extras.getString(Notification.EXTRA_TEXT));
        // Android 12 and later refuse a PendingIntent without a mutability flag
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
    }

    @Test
    public void islamicDateReminderNeedsTheSettingAndADayAtMostAndAlwaysSchedulesTheNext() {
        PrayerPrefs prefs = new PrayerPrefs(app);
        prefs.setBooleanPref("important_islamic_day_notifications", false);
        fireIslamicDate(System.currentTimeMillis());
        assertTrue(notifications().getAllNotifications().isEmpty());
        // With the setting off nothing is shown, yet one alarm carrying islamic_dates is still
        // set, so the chain of reminders continues.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertTrue(saved(alarms().getScheduledAlarms().get(0)).hasExtra("islamic_dates"));

        prefs.setBooleanPref("important_islamic_day_notifications", true);
        // An event two days past is too old to show, while one half a day past is shown.
        fireIslamicDate(System.currentTimeMillis() - 2 * DAY);
        assertTrue(notifications().getAllNotifications().isEmpty());
        fireIslamicDate(System.currentTimeMillis() - DAY / 2);
        assertEquals("Ashura", notifications().getNotification(2).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void taraweehReminderIsShownAndSetForTheNextMakkahTaraweehTime() {
        // checking=1 posts the Taraweeh notification under id 1 and sets the next alarm.
        new MyBroadCastReceiver().onReceive(app, taraweeh(1));
        Notification shown = notifications().getNotification(1);
        assertEquals("Its Taraweeh Time In Makkah", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Main.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(1, saved(scheduled.get(0)).getIntExtra("checking", 0));
        long at = scheduled.get(0).getTriggerAtMs();
        // The next trigger falls within the coming 24 hours.
        assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + DAY);

        // the table entry read is today's day of month as index, or the next month's first
        int[] months = {R.array.january, R.array.february, R.array.march, R.array.april, R.array.may, R.array.june,
                R.array.july, R.array.august, R.array.september, R.array.october, R.array.november, R.array.december};
        Calendar today = Calendar.getInstance();
        String[] times = app.getResources().getStringArray(months[today.get(Calendar.MONTH)]);
        int day = today.get(Calendar.DAY_OF_MONTH);
        String[] hms = (day < times.length ? times[day]
                : app.getResources().getStringArray(months[(today.get(Calendar.MONTH) + 1) % 12])[0]).split(":");
        Calendar makkah = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
        makkah.setTimeInMillis(at);
        // Table times are 12-hour PM values, so an hour of 8 must read as 20 in Makkah's zone.
        assertEquals(Integer.parseInt(hms[0]) + 12, makkah.get(Calendar.HOUR_OF_DAY));
        assertEquals(Integer.parseInt(hms[1]), makkah.get(Calendar.MINUTE));
        assertEquals(Integer.parseInt(hms[2]), makkah.get(Calendar.SECOND));

        // any other broadcast, the daily summary's included, leaves it pending
        new MyBroadCastReceiver().onReceive(app, taraweeh(0));
        assertFalse(shadowOf(scheduled.get(0).operation).isCanceled());
    }

    @Test
    public void dailySummaryOpensThatDaysPageAndStopsAfterDay27() throws Exception {
        // Starts the summary alarm, which repeats at exactly one day.
        NotificationCreator.start(app);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());
        Intent summary = saved(scheduled.get(0));
        // checking=2 marks the daily summary broadcast.
        assertEquals(2, summary.getIntExtra("checking", 0));

        PreferenceStore store = new PreferenceStore(app);
        // notification_notify holds the day to show next as a string.
        store.putString("notification_notify", "3");
        new MyBroadCastReceiver().onReceive(app, summary);
        Notification shown = notifications().getNotification(2);
        // Day 3 uses summaries[2], the zero-based entry, and the counter then advances to "4".
        assertEquals("Day:3-" + app.getResources().getStringArray(R.array.summaries)[2],
                shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("4", store.getString("notification_notify", ""));
        Intent page = shadowOf(shown.contentIntent).getSavedIntent();
        WebViewActivitySummary activity = Robolectric.buildActivity(WebViewActivitySummary.class, page).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // The page opened from the notification is the packaged asset for that day number.
        assertEquals("file:///android_asset/taraweeh_3.html", shadowOf(webView).getLastLoadedUrl());
        // open throws if the asset is not packaged, so this proves the file exists.
        app.getAssets().open("taraweeh_3.html").close();

        store.putString("notification_notify", "27");
        // a later process: NotificationCreator's fields are not set there
        NotificationCreator.alarmManager = null;
        NotificationCreator.alarmIntent = null;
        new MyBroadCastReceiver().onReceive(app, summary);
        // After day 27 the counter wraps to "1" and the repeating alarm is removed, even with
        // NotificationCreator's static fields cleared.
        assertEquals("1", store.getString("notification_notify", ""));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
