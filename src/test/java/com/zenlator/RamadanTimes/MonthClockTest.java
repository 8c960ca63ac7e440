/*
 * Robolectric tests of MonthClock, which shows a month of prayer times as an HTML table in a
 * WebView, moves between months and keeps a Hijri day adjustment within limits. The file also
 * checks HijriCalendar formatting directly. setUp fixes the zone to Asia/Karachi, runs AsyncTasks
 * inline and saves a location, so firstRow can rebuild the expected first row with
 * PrayerCalculator for the same place. Each helper reads the table from the HTML last loaded into
 * the WebView after idling the main looper.
 */
package com.zenlator.RamadanTimes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.format.Time;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.prayer.HijriCalendar;
import app.prayer.PrayerTimes;
import app.prayer.PrayerUtils;
import calculation.CalcParams;
import calculation.CalcSettings;
import calculation.PrayerCalculator;
import ramadan.settings.PrayerPrefs;

@RunWith(RobolectricTestRunner.class)
public class MonthClockTest {
    /**
     * Saved before setUp changes the default and restored in tearDown.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private PrayerPrefs prefs;
    private MonthClock screen;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Karachi"));
        // Runnable::run executes each task on the calling thread, so the work is done inside the
        // click. table() then idles the looper for anything it posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs = new PrayerPrefs(RuntimeEnvironment.getApplication());
        prefs.applyCalculationSettings(false);
        prefs.applyCalculationSettings(true);
        prefs.saveRamadanLocation(31.55, 74.34, "Lahore, PK");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Clicks the view with this id and returns the table HTML that results.
     */
    private String click(int id) {
        screen.findViewById(id).performClick();
        return table();
    }

    private String table() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) screen.findViewById(R.id.web_text)).getLastLoadDataWithBaseURL().data;
    }

    // the row of the 1st: Hijri date, then Fajr and Maghrib for Lahore at +5 (Karachi method, 18/18)
    private static String firstRow(Calendar month, int hijriAdjustment) {
        // Time.set takes day, zero-based month and year, so Calendar.MONTH passes through
        // unchanged.
        Time day = new Time();
        day.set(1, month.get(Calendar.MONTH), month.get(Calendar.YEAR));
        // times[0] and times[5] are read as Fajr and Maghrib for the row. The offset 5 matches the
        // Asia/Karachi default set in setUp.
        PrayerTimes p = new PrayerCalculator().calculate(new CalcParams(31.55, 74.34, 5, 1, 1, false, 18, 18, 90,
                new CalcSettings(21.42667, 39.82611, 3, 0, 18, 17, false, 90)), day, null);
        SimpleDateFormat hm = new SimpleDateFormat("hh:mm a", Locale.US);
        return "<td>" + HijriCalendar.formatDayAndMonth(1, day.month, day.year, hijriAdjustment) + "</td><td>"
                + hm.format(PrayerUtils.toDate(p.times[0])) + "</td><td>" + hm.format(PrayerUtils.toDate(p.times[5]))
                + "</td></tr>";
    }

    private void assertMonth(Calendar month, String html, int hijriAdjustment) {
        assertEquals(new SimpleDateFormat("MMMM - yyyy", Locale.US).format(month.getTime()),
                ((TextView) screen.findViewById(R.id.lable_CalenderMonth)).getText().toString());
        // Every day's row opens with "<tr id", so splitting gives one more piece than there are
        // rows: a 30-day month yields 31 pieces.
        assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), html.split("<tr id").length - 1);
        assertTrue(html, html.contains(firstRow(month, hijriAdjustment)));
    }

    @Test
    public void showsTheMonthMovesBetweenMonthsAndLimitsTheHijriAdjustment() {
        screen = Robolectric.buildActivity(MonthClock.class).setup().get();
        Calendar month = Calendar.getInstance();
        // Pinned to the 1st so that month arithmetic never clamps the day, as 31 March plus one
        // month would become 30 April.
        month.set(Calendar.DAY_OF_MONTH, 1);
        assertMonth(month, table(), 0);
        assertEquals("Lahore, PK", ((TextView) screen.findViewById(R.id.lable_Location)).getText().toString());
        View today = screen.findViewById(R.id.btn_today_calender);

        month.add(Calendar.MONTH, 1);
        assertMonth(month, click(R.id.btnnext_calender), 0);
        assertEquals(View.VISIBLE, today.getVisibility());
        // The two previous-clicks step back from next month to last month, and only the second
        // click's table is checked.
        click(R.id.btnPrevious_calender);
        month.add(Calendar.MONTH, -2);
        assertMonth(month, click(R.id.btnPrevious_calender), 0);
        month.add(Calendar.MONTH, 1);
        assertMonth(month, click(R.id.btn_today_calender), 0);
        // The today button hides again on the current month. It is visible while another month is
        // shown.
        assertEquals(View.INVISIBLE, today.getVisibility());

        // Five increments from 0 stop at 4, so the fifth click changes nothing.
        for (int i = 0; i < 5; i++) {
            click(R.id.btnIncrementCurrentDay);
        }
        assertEquals("4", prefs.getStringPref("hijri_calendar_days_adjustment"));
        assertMonth(month, table(), 4);
        // Nine decrements from 4 would reach -5 but stop at -4, the lower limit.
        for (int i = 0; i < 9; i++) {
            click(R.id.btnDecrementCurrentDay);
        }
        assertEquals("-4", prefs.getStringPref("hijri_calendar_days_adjustment"));
        assertMonth(month, table(), -4);
    }

    @Test
    public void twentyFourHourSettingShowsTheTableInThatForm() {
        // Stored before the activity is built, so the first table is already drawn with this
        // setting.
        prefs.setStringPref("user_time_format", "2");
        screen = Robolectric.buildActivity(MonthClock.class).setup().get();
        String html = table();
        // (?s) lets .* span newlines in the HTML. A row must end with two HH:mm cells and no AM or
        // PM.
        assertTrue(html, html.matches("(?s).*<td>\\d\\d:\\d\\d</td><td>\\d\\d:\\d\\d</td></tr>.*"));
        assertFalse(html.contains(" AM<") || html.contains(" PM<"));
    }

    @Test
    public void hijriDateOfAKnownDay() {
        // 1 Jan 2000 is 24 Ramadan 1420 in the tabular calendar; Eid al-Fitr (1 Shawwal) fell on 8 Jan 2000
        assertEquals("24 Ramadan", HijriCalendar.formatDayAndMonth(1, 0, 2000, 0));
        // The month argument is zero-based as in Calendar, so 0 is January.
        assertEquals("1 Shawwal", HijriCalendar.formatDayAndMonth(8, 0, 2000, 0));
        // The adjustment moves the Hijri day both ways: +4 turns 24 into 28 and -4 turns it into
        // 20.
        assertEquals("28 Ramadan", HijriCalendar.formatDayAndMonth(1, 0, 2000, 4));
        assertEquals("20 Ramadan", HijriCalendar.formatDayAndMonth(1, 0, 2000, -4));
        // The day-month-year form appends the Hijri year after a comma.
        assertEquals("24 Ramadan, 1420", HijriCalendar.formatDayMonthYear(1, 0, 2000, 0));
    }
}
