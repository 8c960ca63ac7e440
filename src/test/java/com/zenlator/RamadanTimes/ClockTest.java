/*
 * Robolectric tests of the Clock activity under a German default locale, with the JVM-wide locale
 * and time zone restored after each test. The first test builds Clock at two longitudes with fixed
 * GMT offsets and compares its first and last times, date, city, countdown and arc markers with
 * PrayerCalculator results computed here from the same parameters. It also checks that
 * pause/resume cycles do not pile up marker views. The second test saves a Karachi location with a
 * device fix near Lahore, then checks that a cancelled return from location settings saves the fix
 * and shows a dialog.
 */
package com.zenlator.RamadanTimes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.prayer.ArcView;
import app.prayer.PrayerTimes;
import app.prayer.PrayerUtils;
import calculation.CalcParams;
import calculation.CalcSettings;
import calculation.PrayerCalculator;
import ramadan.settings.PrayerPrefs;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    /**
     * Captured when the test instance is created, before setUp changes them, so tearDown can
     * restore the defaults that other tests rely on.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        // a language that writes a decimal comma
        Locale.setDefault(Locale.GERMANY);
        PrayerPrefs prefs = new PrayerPrefs(RuntimeEnvironment.getApplication());
        prefs.applyCalculationSettings(false);
        prefs.applyCalculationSettings(true);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    private static String text(Clock clock, int id) {
        return ((TextView) clock.findViewById(id)).getText().toString();
    }

    @Test
    public void showsFirstAndLastTimesDateCityCountdownAndArcs() {
        // Lahore, and a place 90 degrees west of it, six hours behind in the sun's day: whatever the
        // hour, one of the two draws its marker as a view of its own
        showsClockAt(74.34, 5, "Lahore, PK");
        showsClockAt(-15.66, -1, "West Point, PK");
    }

    private void showsClockAt(double longitude, int zoneHours, String city) {
        // For example, 5 gives "GMT+05:00" and -1 gives "GMT-01:00", so the device zone matches
        // the zoneHours passed to the calculation below.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", zoneHours)));
        new PrayerPrefs(RuntimeEnvironment.getApplication()).saveRamadanLocation(31.55, longitude, city);
        ActivityController<Clock> controller = Robolectric.buildActivity(Clock.class).setup();
        Clock clock = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // Karachi method (Fajr and Isha 18 degrees), as saveRamadanLocation picks for PK
        PrayerTimes lahore = new PrayerCalculator().calculate(new CalcParams(31.55, longitude, zoneHours, 1, 1, false, 18, 18, 90,
                new CalcSettings(21.42667, 39.82611, 3, -2, 18, 17, false, 90)), null);
        // With Locale.US this yields text such as "05:12 AM". The clock must show zero-padded
        // 12-hour times with English AM/PM even under the German default. times[0] and times[5]
        // are the first and last times the clock shows.
        SimpleDateFormat hm = new SimpleDateFormat("hh:mm a", Locale.US);
        assertEquals(hm.format(PrayerUtils.toDate(lahore.times[0])), text(clock, R.id.firstPrayerTime));
        assertEquals(hm.format(PrayerUtils.toDate(lahore.times[5])), text(clock, R.id.lastPrayerTime));
        assertTrue(text(clock, R.id.firstPrayerTime).endsWith("AM"));
        assertTrue(text(clock, R.id.lastPrayerTime).endsWith("PM"));
        assertEquals(new SimpleDateFormat("E, MMMM dd, yyyy", Locale.US).format(new Date()), text(clock, R.id.txtDate));
        assertEquals(city, text(clock, R.id.txtLocation));

        // the countdown runs to the first of the day's times still ahead (tomorrow's Fajr after Isha)
        Calendar now = Calendar.getInstance();
        // Minutes since local midnight, in the same unit that minutes() produces for each of the
        // seven calculated times.
        int nowMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int next = 0;
        // Finds the first time strictly later than now. If all seven have passed, next is 7, the
        // target becomes today's first time plus 1440 minutes as tomorrow's Fajr, and names[7 % 7]
        // picks the first name.
        while (next < 7 && minutes(lahore.times[next]) <= nowMin) {
            next++;
        }
        int target = next < 7 ? minutes(lahore.times[next]) : minutes(lahore.times[0]) + 24 * 60;
        // The countdown reads "H : MM : SS"; "01 :02 : 03" parses to 3723 seconds. A difference of
        // up to 5 seconds is allowed for the time between the clock's update and this check.
        String[] hms = text(clock, R.id.countDownTextView).split(" : ");
        long left = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
        long nowSec = nowMin * 60L + now.get(Calendar.SECOND);
        assertEquals(target * 60L - nowSec, left, 5);
        String[] names = clock.getResources().getStringArray(R.array.prayer_names);
        assertEquals(names[next % 7], text(clock, R.id.nextPrayerTextView));

        FrameLayout frame = clock.findViewById(R.id.clock_frame);
        // The frame holds exactly two children, and the ArcView must be the first.
        assertEquals(2, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof ArcView);
        LinearLayout fajr = clock.findViewById(R.id.txtClockFajar);
        LinearLayout last = clock.findViewById(R.id.txtClockIsha);
        // Passes if the Fajr or Isha row either holds a child with the marker id or has a
        // GradientDrawable background.
        assertTrue(fajr.findViewById(460229633) != null || last.findViewById(460229633) != null
                || fajr.getBackground() instanceof GradientDrawable || last.getBackground() instanceof GradientDrawable);

        // pausing and resuming redraws the markers without piling them up
        for (int i = 0; i < 3; i++) {
            controller.pause().resume();
        }
        // Counts marker-id children in both rows after three pause/resume cycles. More than one
        // means a resume added markers without removing the old ones.
        int markers = 0;
        for (LinearLayout l : new LinearLayout[] {fajr, last}) {
            for (int c = 0; c < l.getChildCount(); c++) {
                if (l.getChildAt(c).getId() == 460229633) markers++;
            }
        }
        assertTrue(markers + " markers", markers <= 1);
    }

    @Test
    public void returnFromLocationSettingsSavesTheLocationFound() {
        // The device fix is at 31.55, 74.34, while the saved location is Karachi, so finding
        // latitude "31.55" below shows the fix replaced it.
        Application app = FirstRunTest.deviceNearLahore(LocationManager.GPS_PROVIDER);
        new PrayerPrefs(app).saveRamadanLocation(24.86, 67.01, "Karachi, PK");
        Clock clock = Robolectric.buildActivity(Clock.class).setup().get();

        // the settings screen answers RESULT_CANCELED
        clock.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals("31.55", new PrayerPrefs(app).getStringPref("ramadan_user_latitude"));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        // The dialog's message must contain the first entry of the calc_method array.
        assertTrue(shadowOf(shown).getMessage().toString().contains(clock.getResources().getStringArray(R.array.calc_method)[0]));
    }

    /**
     * Reads an h.mm value whose fraction holds the minutes as two decimal digits. For example,
     * 5.07 gives 5*60 + round(0.07*100) = 307. Rounding absorbs floating error such as 0.0699999.
     */
    private static int minutes(double hmm) {
        int h = (int) hmm;
        return h * 60 + (int) Math.round((hmm - h) * 100);
    }
}
