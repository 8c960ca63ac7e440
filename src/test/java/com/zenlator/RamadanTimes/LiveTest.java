package com.zenlator.RamadanTimes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.prayer.PrayerUtils;
import common.PreferenceStore;
import videos.VideoListServer;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrayerUtils.setCachedFlag(true);
        // UTC with an hour of daylight saving all year, as London in summer
        TimeZone.setDefault(new SimpleTimeZone(0, "Summer", Calendar.JANUARY, 1, 0, 0,
                Calendar.DECEMBER, 31, 0, 24 * 3600000));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void showsTodaysMakkahIshaAndCountsDownToIt() {
        Live live = Robolectric.buildActivity(Live.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar today = Calendar.getInstance();
        int[] months = {R.array.January, R.array.February, R.array.March, R.array.April, R.array.May, R.array.June,
                R.array.July, R.array.August, R.array.September, R.array.October, R.array.November, R.array.December};
        String isha = live.getResources().getStringArray(months[today.get(Calendar.MONTH)])[today.get(Calendar.DAY_OF_MONTH) - 1];
        assertEquals(isha + " pm", ((TextView) live.findViewById(R.id.isha_time)).getText().toString());

        assertEquals("Time Left For Isha Prayer In Makkah", ((TextView) live.findViewById(R.id.start_in)).getText().toString());
        String left = ((TextView) live.findViewById(R.id.time_left)).getText().toString();
        assertTrue(left, left.matches("\\d+ Hours?, \\d+ Minutes? \\(\\d\\d:\\d\\d (AM|PM)\\)"));
        // in local time, daylight saving included
        assertTrue(left, left.endsWith("(" + new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(Live.alarmTimeMillis)) + ")"));

        // The alarm time is the next Isha in Makkah (PM) within a day.
        long now = System.currentTimeMillis();
        assertTrue(Live.alarmTimeMillis > now - 1000 && Live.alarmTimeMillis <= now + 24 * 3600 * 1000L);
        Calendar makkah = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
        makkah.setTimeInMillis(Live.alarmTimeMillis);
        String[] parts = isha.split(":");
        assertEquals(Integer.parseInt(parts[0]) + 12, makkah.get(Calendar.HOUR_OF_DAY));
        assertEquals(Integer.parseInt(parts[1]), makkah.get(Calendar.MINUTE));
    }

    @Test
    public void makkahClockTickMovesTheHourHand() throws Exception {
        Live live = Robolectric.buildActivity(Live.class).setup().get();
        ClockView clock = clockIn(live.getWindow().getDecorView());
        Field hours = ClockView.class.getDeclaredField("hours");
        hours.setAccessible(true);
        hours.setFloat(clock, -1f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Calendar makkah = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
        assertEquals(makkah.get(Calendar.HOUR) + makkah.get(Calendar.MINUTE) / 60f, hours.getFloat(clock), 0.05f);
    }

    private static ClockView clockIn(View v) {
        if (v instanceof ClockView) return (ClockView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ClockView c = clockIn(((ViewGroup) v).getChildAt(i));
            if (c != null) return c;
        }
        return null;
    }

    @Test
    public void notificationToggleSetsAndCancelsTheAlarmAndIsRemembered() {
        Live live = Robolectric.buildActivity(Live.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ToggleButton toggle = live.findViewById(R.id.notification);
        assertFalse(toggle.isChecked());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        toggle.performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(Live.alarmTimeMillis, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyBroadCastReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(1, fired.getIntExtra("checking", 0));
        assertEquals("1", new PreferenceStore(app).getString("live_notification", ""));

        Live again = Robolectric.buildActivity(Live.class).setup().get();
        ToggleButton againToggle = again.findViewById(R.id.notification);
        assertTrue(againToggle.isChecked());

        againToggle.performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("", new PreferenceStore(app).getString("live_notification", "x"));
    }

    @Test
    public void playFetchesTheVideoListAndOpensItsTitles() throws Exception {
        HttpServer server = VideoListServer.start(0);
        String oldHost = System.getProperty("http.proxyHost");
        String oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        Intent next = null;
        try {
            Live live = Robolectric.buildActivity(Live.class).setup().get();
            live.findViewById(R.id.play_button).performClick();
            for (int i = 0; i < 200 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            server.stop(0);
            restore("http.proxyHost", oldHost);
            restore("http.proxyPort", oldPort);
        }
        assertNotNull(next);
        assertEquals(VideoViewActivity.class.getName(), next.getComponent().getClassName());
        VideoViewActivity videos = Robolectric.buildActivity(VideoViewActivity.class, next).setup().get();
        ListView list = videos.findViewById(R.id.video_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Makkah Live", list.getAdapter().getItem(0));
        assertEquals("Madinah Live", list.getAdapter().getItem(1));
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
