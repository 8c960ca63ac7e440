/*
 * Checks that SalahRecevier, on a prayer-alarm broadcast, schedules the next Fajr alarm and alerts
 * the user in a way that depends on ScreenState. With the app stopped it posts a notification and
 * starts no activity. With the app resumed it posts nothing and starts AlarmDialog instead. That
 * dialog starts the sound service and sends a dismiss action when its button is pressed. setUp
 * fixes the time zone and location so the expected alarm time can be computed independently and
 * compared to the minute.
 */
package zenlator.ramdan.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;

import com.zenlator.RamadanTimes.AlarmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.TimeZone;

import app.prayeralarm.PrayerAlarms;
import common.ScreenState;
import ramadan.settings.PrayerPrefs;

@RunWith(RobolectricTestRunner.class)
public class SalahRecevierTest {
    private static final long DAY = 86400000L;
    /**
     * Captured when the test object is built, before setUp switches to UTC, so tearDown can
     * restore the machine's own zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private PrayerPrefs prefs;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // ScreenState is set through static calls, so it is reset here and in tearDown, keeping a
        // resumed state from one test out of the next.
        ScreenState.stopped();
        app = RuntimeEnvironment.getApplication();
        prefs = new PrayerPrefs(app);
        prefs.applyCalculationSettings(false);
        prefs.applyCalculationSettings(true);
        prefs.saveRamadanLocation(5.56, -0.2, "Accra, GH");
        // a place near Accra whose Fajr falls on another minute tomorrow, so that an alarm computed
        // from tomorrow's times is told apart
        for (int i = 1; i < 50 && fajr(0) / 60000 == fajr(DAY) / 60000; i++) {
            // Each try moves i degrees north and 0.02·i degrees east (i = 1 gives 6.56, -0.18),
            // for at most 49 tries, until today's and tomorrow's Fajr land on different minutes.
            prefs.saveRamadanLocation(5.56 + i, -0.2 + i * 0.02, "Accra, GH");
        }
        prefs.setStringPref("alarm_fajar", "0");
        prefs.setStringPref("fajar_alarm_list", "beep");
        prefs.setStringPref("fajar_alarm_offset", "-10");
    }

    // the fajar alarm time computed for the day that far from now, on today's date
    private long fajr(long fromNow) {
        Time day = new Time();
        day.set(System.currentTimeMillis() + fromNow);
        return PrayerAlarms.computeAlarmTimes(app, prefs.getAlarmOffsets(), day)[1];
    }

    @After
    public void tearDown() {
        ScreenState.stopped();
        TimeZone.setDefault(zone);
    }

    private void fire() {
        Intent intent = new Intent(app, SalahRecevier.class);
        intent.putExtra("title", "Alarm");
        intent.putExtra("message", "10 minutes left until Fajar");
        intent.putExtra("filename", "beep_n");
        // The expected rescheduled alarm must carry this same code, filename and message back (see
        // assertNextFajarAlarm).
        intent.putExtra("intent_code", 1);
        intent.putExtra("time", System.currentTimeMillis());
        new SalahRecevier().onReceive(app, intent);
    }

    // The one alarm left is fajar's, at today's fajr time, a day later once it has passed.
    private void assertNextFajarAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // Exactly one: rescheduling must replace the pending alarm, not add a second one, even
        // after the receiver fires twice.
        assertEquals(1, alarms.size());
        Intent next = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(SalahRecevier.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("intent_code", -1));
        assertEquals("beep_n", next.getStringExtra("filename"));
        assertEquals("10 minutes left until Fajar", next.getStringExtra("message"));

        long fajr = fajr(0);
        long at = alarms.get(0).getTriggerAtMs();
        // Times are compared by whole minute. Today's Fajr plus exactly one day matches only an
        // alarm built from today's times. Since setUp made tomorrow's Fajr fall on another minute,
        // an alarm built from tomorrow's own times fails here.
        assertTrue(at / 60000 == fajr / 60000 || at / 60000 == (fajr + DAY) / 60000);
        // The alarm must lie in the future and no more than a day and a minute ahead.
        assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + DAY + 60000);
    }

    @Test
    public void inBackgroundPostsAlarmNotificationAndSchedulesNext() {
        fire();
        Notification n = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Alarm", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("10 minutes left until Fajar", n.extras.getString(Notification.EXTRA_TEXT));
        // In the background the receiver must not open the dialog activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNextFajarAlarm();

        // a broadcast without extras is a prayer alarm too
        new SalahRecevier().onReceive(app, new Intent(app, SalahRecevier.class));
        assertNextFajarAlarm();
    }

    @Test
    public void onScreenOpensAlarmDialogWhoseDismissStopsTheSound() {
        ScreenState.resumed();
        fire();
        // On screen no notification is posted at all; the dialog takes its place.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertNextFajarAlarm();

        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmDialog.class.getName(), dialogIntent.getComponent().getClassName());
        // The activity is started from the application context, not an activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((dialogIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // setup() takes the activity through create, start and resume, which is when it shows the
        // dialog and starts the play service checked below.
        AlarmDialog activity = Robolectric.buildActivity(AlarmDialog.class, dialogIntent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("10 minutes left until Fajar", shadowOf(dialog).getMessage().toString());
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("com.zenlator.RamadanTimes.ACTION_PLAY", play.getAction());
        assertEquals("beep_n", play.getStringExtra("com.zenlator.RamadanTimes.EXTRA_FILE_NAME"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, so the dismiss service start is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.zenlator.RamadanTimes.ACTION_DISMISS", shadowOf(app).getNextStartedService().getAction());
        assertTrue(activity.isFinishing());
    }
}
