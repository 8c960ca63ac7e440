/*
 * Robolectric tests of the IslamicDates list and the HijriCalendar conversions behind it. The
 * first test builds every adapter row and checks four things: each Gregorian date lies in the
 * current year, rows rise strictly by date, converting the Gregorian date back gives the Hijri
 * text shown, and every name from HijriDataSource appears. The second test checks one known
 * conversion and round-trips Hijri dates at month ends.
 */
package com.zenlator.RamadanTimes;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.prayer.HijriCalendar;
import hijri.HijriDataSource;
import hijri.HijriDate;

@RunWith(RobolectricTestRunner.class)
public class IslamicDatesTest {
    @Test
    public void listsThisYearsNotableDatesWithHijriAndGregorianDates() throws Exception {
        IslamicDates activity = Robolectric.buildActivity(IslamicDates.class).setup().get();
        ListView list = activity.findViewById(R.id.listView1);
        ListAdapter adapter = list.getAdapter();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The view with id hijri holds the Gregorian text in this pattern, and the label view
        // holds the Hijri text.
        SimpleDateFormat gregorian = new SimpleDateFormat("E, MMMM dd, yyyy");
        Set<String> names = new HashSet<>();
        Date previous = null;
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
            String hijri = ((TextView) row.findViewById(R.id.label)).getText().toString();
            Date date = gregorian.parse(((TextView) row.findViewById(R.id.hijri)).getText().toString());
            // The calendar is reused for every row. Its MONTH is 0-based and is passed to
            // formatDayMonthYear unchanged, with an adjustment of 0.
            c.setTime(date);
            assertEquals(year, c.get(Calendar.YEAR));
            assertTrue(previous == null || date.after(previous));
            previous = date;
            // the Gregorian date converted back gives the Hijri date shown beside it
            assertEquals(name, hijri, HijriCalendar.formatDayMonthYear(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), year, 0));
            names.add(name);
            // Eid al-Fitr must fall on 1 Shawwal of some year.
            if (name.equals("Eid al-Fitr")) assertTrue(hijri, hijri.startsWith("1 Shawwal, "));
        }
        for (HijriDate date : new HijriDataSource().getDates()) {
            assertTrue(date.getName(), names.contains(date.getName()));
        }
    }

    @Test
    public void hijriDatesConvertToTheGregorianDayThatConvertsBack() {
        // 1 Shawwal 1446 is 31 March, before April's 30 days; 29 Safar is a day February may lack
        assertEquals("Mon, March 31, 2025", HijriCalendar.formatGregorian(HijriCalendar.hijriToGregorianParts(1, 9, 1446, 0)));
        // Each case converts to Gregorian parts and back. Hijri months count from 0 here (9 is
        // Shawwal), while the returned Gregorian month is 1-based, hence g[1] - 1.
        for (int[] h : new int[][] {{1, 9, 1446}, {29, 1, 1446}, {29, 1, 1447}}) {
            double[] g = HijriCalendar.hijriToGregorianParts(h[0], h[1], h[2], 0);
            assertEquals(h[0] + " " + HijriCalendar.monthNames[h[1]] + ", " + h[2],
                    HijriCalendar.formatDayMonthYear((int) g[0], (int) g[1] - 1, (int) g[2], 0));
        }
    }
}
