/*
 * Checks that WidgetService fills the home-screen widget with the correct Sehri and Iftar times,
 * the adjusted Hijri date and the countdown to the next of the two. Creating a TimeWidget instance
 * must start WidgetService. The test runs that service and reads the views it pushed to the
 * widget. The expected values come from PrayerCalculator run directly with the same coordinates
 * and zone. The check runs for two longitudes so that both the day branch and the night branch of
 * the countdown are covered.
 */
package zenlator.ramdan.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zenlator.RamadanTimes.R;
import com.zenlator.RamadanTimes.TimeWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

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
@Config(shadows = WidgetServiceTest.ProviderUpdates.class)
public class WidgetServiceTest {
    // Robolectric records widget updates by id only; WidgetService updates by provider
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards to the id-based overload with every id registered for the provider, so
            // getViewFor can return what the service sent.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetShowsSehriIftarHijriDateAndTimeLeft() {
        // Lahore, and a place 90 degrees west of it, six hours behind in the sun's day: whatever the
        // hour, one of the two is past Sunrise and before Maghrib, or past Isha
        widgetAt(74.34, 5);
        widgetAt(-15.66, -1);
    }

    private void widgetAt(double longitude, int zoneHours) {
        // The zone id is built from the hour offset: 5 gives "GMT+05:00" and -1 gives "GMT-01:00".
        // It has to agree with the zoneHours passed to CalcParams below.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", zoneHours)));
        Application app = RuntimeEnvironment.getApplication();
        PrayerPrefs prefs = new PrayerPrefs(app);
        prefs.applyCalculationSettings(false);
        prefs.applyCalculationSettings(true);
        prefs.saveRamadanLocation(31.55, longitude, "Lahore, PK");
        // The Hijri check below passes the same 1 to formatDayMonthYear.
        prefs.setStringPref("hijri_calendar_days_adjustment", "1");

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Creating the widget runs the provider's update, which is expected to start
        // WidgetService; the next line checks that it did.
        int widgetId = shadowOf(manager).createWidget(TimeWidget.class, R.layout.widget_desigen);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), started.getComponent().getClassName());
        // Calls onStartCommand with flags 0 and start id 1, which is where the service pushes its
        // RemoteViews.
        Robolectric.buildService(WidgetService.class, started).create().startCommand(0, 1);
        View widget = shadowOf(manager).getViewFor(widgetId);

        // Karachi method (Fajr and Isha 18 degrees)
        PrayerTimes lahore = new PrayerCalculator().calculate(new CalcParams(31.55, longitude, zoneHours, 1, 1, false, 18, 18, 90,
                new CalcSettings(21.42667, 39.82611, 3, -2, 18, 17, false, 90)), null);
        SimpleDateFormat hm = new SimpleDateFormat("hh:mm a");
        // Both sides are formatted with the same pattern and default locale, so only the time
        // values need to agree.
        assertEquals(hm.format(PrayerUtils.toDate(lahore.times[0])), text(widget, R.id.AmName));
        assertEquals(hm.format(PrayerUtils.toDate(lahore.times[5])), text(widget, R.id.total));
        Calendar now = Calendar.getInstance();
        assertEquals(HijriCalendar.formatDayMonthYear(now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH),
                now.get(Calendar.YEAR), 1), text(widget, R.id.arabi_date));

        // time left to the next Sehri or Iftar, shown with one minute added for the seconds
        String[] left = text(widget, R.id.ramadan_Hour).split(" hr | min");
        // "3 hr 25 min" splits into "3" and "25", giving 3·60 + 25 − 1 = 204 minutes.
        int shown = Integer.parseInt(left[0]) * 60 + Integer.parseInt(left[1]) - 1;
        int nowMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Iftar (Maghrib) from Fajr on, else the next Sehri (Fajr)
        boolean day = nowMin >= minutes(lahore.times[0]) && nowMin < minutes(lahore.times[5]);
        // floorMod wraps across midnight. At 23:00 (1380) with Fajr at 04:30 (270), the expected
        // value is (270 − 1380 − 1) mod 1440 = 329. The tolerance of 1 allows for the clock
        // ticking between the render and this read.
        assertEquals(Math.floorMod(minutes(lahore.times[day ? 5 : 0]) - nowMin - 1, 24 * 60), shown, 1);
        assertEquals("Time left for " + (day ? "Maghrib" : "Fajar"), text(widget, R.id.ramadan_pic));
    }

    /**
     * Reads hours with the minutes in the hundredths: 4.35 gives 4·60 + 35 = 275. Rounding keeps
     * values like 34.999… from dropping to 34.
     */
    private static int minutes(double hmm) {
        int h = (int) hmm;
        return h * 60 + (int) Math.round((hmm - h) * 100);
    }
}
