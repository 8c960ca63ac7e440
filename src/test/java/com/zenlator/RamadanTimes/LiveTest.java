/*
 * Robolectric tests of the Live screen. They check that it shows today's Isha from the month
 * tables and counts down to the next Isha in Makkah (UTC+3). They check that its clock view
 * follows Makkah time both on ticks and on time-change broadcasts, and that the notification
 * toggle sets, cancels and remembers an RTC_WAKEUP alarm. They also check that the play button
 * fetches a video list over HTTPS and opens VideoViewActivity. Each test reads local time through
 * TimeZone.getDefault(), which setUp replaces and tearDown restores. Live's static fields ishaTime
 * and alarmTimeMillis carry values between the screen and the assertions.
 */
package com.zenlator.RamadanTimes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import app.prayer.PrayerUtils;
import common.PreferenceStore;
import videos.VideoListServer;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    /**
     * Captured when the test instance is built, before setUp replaces the JVM-wide default, so
     * tearDown can put it back for later test classes.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrayerUtils.setAdsEnabled(true);
        // UTC with an hour of daylight saving all year, as London in summer
        TimeZone.setDefault(new SimpleTimeZone(0, "Summer", Calendar.JANUARY, 1, 0, 0,
                Calendar.DECEMBER, 31, 0, 24 * 3600000));
    }

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so a failed test cannot leave one of its zones as the
        // default.
        TimeZone.setDefault(zone);
    }

    @Test
    public void showsTodaysMakkahIshaAndCountsDownToIt() throws Exception {
        // London in summer, and two half-hour zones, one either side of Greenwich
        for (String zone : new String[] {"Summer", "GMT+05:30", "GMT-03:30"}) {
            // "Summer" is not an ID TimeZone.getTimeZone knows and would resolve to GMT, so for
            // that pass the zone set in setUp is kept instead.
            if (!zone.equals("Summer")) {
                // With a half-hour offset, local time differs from Makkah's by 2.5 or 6.5 hours,
                // so the countdown's local clock time cannot line up with Makkah's whole hours.
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
            }
            showsMakkahIshaIn(zone);
        }
    }

    /**
     * Builds a fresh Live in the current default zone and checks the Isha text, the cancelled
     * first timer, the countdown text and the alarm time. The zone string only labels assertion
     * failures.
     */
    private void showsMakkahIshaIn(String zone) throws Exception {
        ActivityController<Live> controller = Robolectric.buildActivity(Live.class).create();
        Live live = controller.get();
        Calendar today = Calendar.getInstance();
        int[] months = {R.array.January, R.array.February, R.array.March, R.array.April, R.array.May, R.array.June,
                R.array.July, R.array.August, R.array.September, R.array.October, R.array.November, R.array.December};
        // Calendar.MONTH is zero-based like the array order, while DAY_OF_MONTH starts at 1, so
        // the 1st reads element 0.
        String isha = live.getResources().getStringArray(months[today.get(Calendar.MONTH)])[today.get(Calendar.DAY_OF_MONTH) - 1];
        assertEquals(isha + " pm", ((TextView) live.findViewById(R.id.isha_time)).getText().toString());

        // An Isha at minute 5, away from the hour after it (where the screen says it is Isha time)
        Object created = countDown();
        int makkahHour = Calendar.getInstance(TimeZone.getTimeZone("GMT+3")).get(Calendar.HOUR_OF_DAY);
        // At Makkah hour 19 or 20, a 7:05 Isha (19:05) is behind or less than an hour past, so
        // 9:05 (21:05) is used. At 18:40, 19:05 is still ahead, and from 21:00 on it is more than
        // an hour past.
        Live.ishaTime = makkahHour == 19 || makkahHour == 20 ? "9:05:00" : "7:05:00";
        controller.start().resume().visible();
        // Runs the posted main-thread work so the countdown text is written before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // the countdown that onCreate started no longer runs beside onResume's
        Field cancelled = android.os.CountDownTimer.class.getDeclaredField("mCancelled");
        // CountDownTimer sets its private mCancelled flag in cancel(). Reading it shows that
        // onResume stopped the earlier timer.
        cancelled.setAccessible(true);
        assertTrue(zone, cancelled.getBoolean(created));

        assertEquals("Time Left For Isha Prayer In Makkah", ((TextView) live.findViewById(R.id.start_in)).getText().toString());
        String left = ((TextView) live.findViewById(R.id.time_left)).getText().toString();
        // Accepts singular or plural units, e.g. "1 Hour, 5 Minutes (09:05 PM)".
        assertTrue(left, left.matches("\\d+ Hours?, \\d+ Minutes? \\(\\d\\d:\\d\\d (AM|PM)\\)"));
        // in local time, daylight saving and half hours included
        assertTrue(zone + " " + left, left.endsWith("(" + new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(Live.alarmTimeMillis)) + ")"));

        // The alarm time is the next Isha in Makkah (PM) within a day.
        long now = System.currentTimeMillis();
        // The one second of slack below now covers the time between Live computing the alarm and
        // this read.
        assertTrue(Live.alarmTimeMillis > now - 1000 && Live.alarmTimeMillis <= now + 24 * 3600 * 1000L);
        Calendar makkah = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
        makkah.setTimeInMillis(Live.alarmTimeMillis);
        String[] parts = Live.ishaTime.split(":");
        // ishaTime is a 12-hour PM time, so "9:05:00" must come out as 21:05 in Makkah's zone.
        assertEquals(Integer.parseInt(parts[0]) + 12, makkah.get(Calendar.HOUR_OF_DAY));
        assertEquals(Integer.parseInt(parts[1]), makkah.get(Calendar.MINUTE));
    }

    /**
     * get(null) works only because countDownTimer is static. It returns whatever timer is current
     * when called.
     */
    private static Object countDown() throws Exception {
        Field timer = Live.class.getDeclaredField("countDownTimer");
        timer.setAccessible(true);
        return timer.get(null);
    }

    @Test
    public void makkahClockTickMovesTheHandsAndTimeBroadcastsReachIt() throws Exception {
        // setup() runs create through resume and visible, so the clock is attached and its ticks
        // are posted.
        Live live = Robolectric.buildActivity(Live.class).setup().get();
        ClockView clock = clockIn(live.getWindow().getDecorView());
        // each hand is drawn with its own image
        assertEquals(R.drawable.timing_clock_hour_hand, shadowOf(field(clock, "hourHandDrawable", Drawable.class)).getCreatedFromResId());
        assertEquals(R.drawable.timing_clock_minute_hand, shadowOf(field(clock, "minuteHandDrawable", Drawable.class)).getCreatedFromResId());

        Field hours = ClockView.class.getDeclaredField("hours");
        hours.setAccessible(true);
        // A value of -1 cannot come from a tick, so any later value proves the view rewrote the
        // field.
        hours.setFloat(clock, -1f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Calendar makkah = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
        // The expected value is the 12-hour hour plus the minute fraction, e.g. 21:30 in Makkah
        // gives 9.5. The 0.05 tolerance is three minutes.
        assertEquals(makkah.get(Calendar.HOUR) + makkah.get(Calendar.MINUTE) / 60f, hours.getFloat(clock), 0.05f);
        Time time = field(clock, "time", Time.class);
        // minutes carries seconds as a fraction, e.g. minute 10 and 30 seconds give 10.5.
        assertEquals(time.minute + time.second / 60f, field(clock, "minutes", Float.class), 1e-4f);

        // a change of the device's time reaches the clock between ticks
        hours.setFloat(clock, -1f);
        // The looper is not advanced here, so only the view's time-change handling can rewrite
        // hours.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(makkah.get(Calendar.HOUR) + makkah.get(Calendar.MINUTE) / 60f, hours.getFloat(clock), 0.05f);
    }

    /**
     * Reads a private field declared on the owner's own class, not its superclasses. The cast
     * throws if the field holds another type.
     */
    private static <T> T field(Object owner, String name, Class<T> type) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return type.cast(f.get(owner));
    }

    /**
     * Depth-first search of the view tree that returns the first ClockView found, or null. The
     * loop condition stops at once for a view that is not a group.
     */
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
        // No preference is saved yet, so the toggle starts off and no alarm is pending.
        Live live = Robolectric.buildActivity(Live.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ToggleButton toggle = live.findViewById(R.id.notification);
        assertFalse(toggle.isChecked());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        toggle.performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(Live.alarmTimeMillis, alarm.getTriggerAtMs());
        // The PendingIntent delivers to MyBroadCastReceiver with checking=1, the value
        // RemindersTest handles as the Taraweeh reminder.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyBroadCastReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(1, fired.getIntExtra("checking", 0));
        // The stored "1" is what makes the second Live below start with the toggle checked.
        assertEquals("1", new PreferenceStore(app).getString("live_notification", ""));

        Live again = Robolectric.buildActivity(Live.class).setup().get();
        ToggleButton againToggle = again.findViewById(R.id.notification);
        assertTrue(againToggle.isChecked());

        againToggle.performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The default "x" shows that the key was written as an empty string, not left absent.
        assertEquals("", new PreferenceStore(app).getString("live_notification", "x"));
    }

    @Test
    public void playFetchesTheVideoListAndOpensItsTitles() throws Exception {
        ServerSocket server = VideoListServer.start(0);
        // Earlier proxy values are kept so that restore can put them back, or clear them if they
        // were unset.
        String oldHost = System.getProperty("https.proxyHost");
        String oldPort = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyHost", server.getInetAddress().getHostAddress());
        // The port is read back from the socket, so the app's HTTPS requests are routed through
        // this local server.
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
        // the app's HTTPS trusts the stand-in's certificate for videos.example
        SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(VideoListServer.keyStore());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // This factory serves every HttpsURLConnection opened afterwards. The previous one is put
        // back in finally.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        Intent next = null;
        try {
            Live live = Robolectric.buildActivity(Live.class).setup().get();
            live.findViewById(R.id.play_button).performClick();
            // Polls up to 200 times at 50 ms, about ten seconds. Sleeping lets work on other
            // threads finish, and idle runs what they posted to the main looper.
            for (int i = 0; i < 200 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            // Cleanup runs before the assertions, so a failure cannot leave the proxy or trust
            // settings behind for later tests.
            server.close();
            HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
            restore("https.proxyHost", oldHost);
            restore("https.proxyPort", oldPort);
        }
        assertNotNull(next);
        assertEquals(VideoViewActivity.class.getName(), next.getComponent().getClassName());
        VideoViewActivity videos = Robolectric.buildActivity(VideoViewActivity.class, next).setup().get();
        ListView list = videos.findViewById(R.id.video_list);
        // The two titles the server sent, in its order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Makkah Live", list.getAdapter().getItem(0));
        assertEquals("Madinah Live", list.getAdapter().getItem(1));
    }

    /**
     * System.setProperty throws on a null value, so a property that was unset is cleared instead.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
