/*
 * Computes today's prayer times from stored preferences and writes the Fajr and Maghrib times, the
 * Hijri date and a countdown into TimeWidget's views. onStart builds fresh RemoteViews and calls
 * refreshWidget, which reads the user's coordinates and angles, calls loadSettings for the
 * alternative-location values, runs calculatePrayerTimes and then updateWidgetViews. The order
 * matters, since calculatePrayerTimes reads fields set by both loaders and updateWidgetViews reads
 * the prayerTimes and timeFormat set before it. The views are pushed once inside updateWidgetViews
 * and again in onStart.
 */
package zenlator.ramdan.services;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.zenlator.RamadanTimes.R;
import com.zenlator.RamadanTimes.TimeWidget;

import ramadan.settings.PrayerPrefs;
import ramadan.settings.PrefKeys;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.prayer.HijriCalendar;
import app.prayer.Logs;
import app.prayer.PrayerTimes;
import app.prayer.PrayerUtils;

import calculation.CalcParams;
import calculation.CalcSettings;
import calculation.PrayerCalculator;

/**
 * Updates TimeWidget with Fajr and Maghrib times, the Hijri date and a countdown, then stops
 * itself. All work runs in onStart on the main thread.
 */
public class WidgetService extends Service {
    /**
     * Static fields are shared by every instance and overwritten on each onStart.
     */
    private static Context appContext;
    private static PrayerPrefs prefs;
    private static PrayerUtils utils;
    private static AppWidgetManager appWidgetManager;
    private static ComponentName widgetComponent;
    private static RemoteViews remoteViews;
    private SimpleDateFormat timeFormat;
    private static PrayerTimes prayerTimes;
    /**
     * Days added to the Hijri date; 0 when the preference is empty.
     */
    private int hijriAdjustment;
    private double userLatitude = 0.0;
    private double userLongitude = 0.0;
    private static Boolean ishaByOffset;
    private static int[] salahAdjustments;
    private static float ishaAngle, fajrAngle, magribOffset;
    private static float alternativeLongitude, alternativeLatitude, alternativeTimeZone;
    private static float ishaAngleAlt, fajrAngleAlt, magribOffsetAlt;
    private static int highLatitudeMethod;
    private static Boolean alternativeIshaByOffset;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onStart(Intent arg0, int arg1) {
        appContext = this.getApplicationContext();
        prefs = new PrayerPrefs(appContext);
        utils = new PrayerUtils(appContext);
        appWidgetManager = AppWidgetManager.getInstance(appContext);
        // New RemoteViews each run, so only what this run sets is pushed over the layout's
        // defaults.
        remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_desigen);
        widgetComponent = new ComponentName(this, TimeWidget.class);
        refreshWidget(remoteViews);
        appWidgetManager.updateAppWidget(widgetComponent, remoteViews);
        stopSelf();
    }

    /**
     * Fills the alternative-location fields; the two coordinate prefs have no default and must
     * hold numeric text, while the rest fall back to angles of 18, offset 90, high-latitude method
     * 3 and time zone -2.
     */
    private void loadSettings() {

        alternativeLongitude = Float.parseFloat(prefs
                .getStringPref(PrefKeys.alternativeLongitudeKey));
        alternativeLatitude = Float.parseFloat(prefs
                .getStringPref(PrefKeys.alternativeLatitudeKey));
        // True only when calculated_by is "2", the same condition that sets ishaByOffset.
        int byOffset = (Integer.parseInt(prefs.getStringPrefOr("calculated_by",
                "1"))) == 2 ? 1 : 0;
        if (byOffset == 1) {
            alternativeIshaByOffset = true;
        } else {
            alternativeIshaByOffset = false;
        }
        ishaAngleAlt = Float.parseFloat(prefs
                .getStringPrefOr(PrefKeys.alternativeIshaAngleKey,
                        "18"));
        fajrAngleAlt = Float.parseFloat(prefs
                .getStringPrefOr(
                        PrefKeys.alternativeFajarAngleKey,
                        "18"));
        magribOffsetAlt = Float.parseFloat(prefs
                .getStringPrefOr(
                        PrefKeys.alternativeMagribOffsetKey,
                        "90"));
        highLatitudeMethod = Integer.parseInt(prefs
                .getStringPrefOr(
                        "high_latitudue_fajar_isha_method",
                        "3"));
        alternativeTimeZone = Float.parseFloat(prefs
                .getStringPrefOr("alternative_time_zone",
                        "-2"));
    }

    /**
     * A stored time zone of -100 means using the device offset; any other value is added to it, so
     * a stored 1 with a device offset of 5 gives 6. An alternative time zone of -100 is also
     * replaced by the device offset before CalcSettings is built.
     */
    private PrayerTimes calculatePrayerTimes(int[] adjustments) {
        PrayerTimes prayerTimesCalculator;
        double timeZone = Double.parseDouble(prefs
                .getStringPref("user_timezone"));
        if (timeZone == -100) {
            timeZone = PrayerUtils.getTimeZoneOffsetHours();

        } else {
            timeZone += PrayerUtils.getTimeZoneOffsetHours();
        }

        if (timeZone == Integer
                .parseInt("-100")) {
            timeZone = PrayerUtils
                    .getTimeZoneOffsetHours();
        }
        if (alternativeTimeZone == Integer
                .parseInt("-100")) {
            alternativeTimeZone = PrayerUtils
                    .getTimeZoneOffsetHours();
        }
        // The alternative-location settings are wrapped in CalcSettings and passed inside
        // CalcParams with the user's own coordinates and angles.
        CalcSettings settings = new CalcSettings(alternativeLatitude, alternativeLongitude,
                highLatitudeMethod, alternativeTimeZone, fajrAngleAlt, ishaAngleAlt, alternativeIshaByOffset, magribOffsetAlt);
        CalcParams calcParams = new CalcParams(userLatitude, userLongitude,
                timeZone, 5,
                1, ishaByOffset, ishaAngle, fajrAngle,
                magribOffset, settings);
        PrayerCalculator calc = new PrayerCalculator();
        prayerTimesCalculator = calc.calculate(calcParams, adjustments);
        return prayerTimesCalculator;
    }

    /**
     * Formats the time as "00.00" and reads it back as today's HH.mm: 5.3 becomes "05.30", read as
     * 05:30. At 06:00 that is already past, so one day is added and about 23.5 hours are returned.
     * A negative value uses its absolute value, and a parse failure returns 0.
     */
    private long timeUntilPrayer(int prayerCode, int nextPrayerNum,
                                 double prayerTime) {
        Calendar alarmStartTime = Calendar.getInstance();
        try {
            if (prayerTime < 0)
                prayerTime *= -1;
            String day = "", month = "";

            NumberFormat f = new DecimalFormat("00.00");
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH.mm");
            // Calendar months start at 0, hence the +1 for the dd/MM/yyyy pattern.
            String str = ((day = alarmStartTime.get(Calendar.DATE) + "") + "/"
                    + (month = (alarmStartTime.get(Calendar.MONTH) + 1) + "")
                    + "/" + alarmStartTime.get(Calendar.YEAR) + " ") + f.format(prayerTime);
            Date time_now = df.parse(str);

            long nextLineTime = time_now.getTime();
            Date ct = new Date(System.currentTimeMillis());
            if (time_now.before(ct)) {
                nextLineTime += 24 * 60 * 60 * 1000L;
            }
            return nextLineTime - System.currentTimeMillis();
        } catch (ParseException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Negative Fajr or Maghrib values are shown by their absolute time with a ">" prefix, and a
     * true missing flag puts that slot's timeString before the time.
     */
    private void updateWidgetViews(RemoteViews remoteViews) {
        String hijri = null;
        Calendar c = Calendar.getInstance();
        boolean fajarNegative = false;
        boolean maghribNegative = false;
        double fajarTime = prayerTimes.times[0];
        double maghribTime = prayerTimes.times[5];
        if (fajarTime < 0) {
            fajarTime = fajarTime * -1;
            fajarNegative = true;
        }
        if (maghribTime < 0) {
            maghribTime = maghribTime * -1;
            maghribNegative = true;
        }
        java.util.Date fajar = PrayerUtils.toDate(fajarTime);
        java.util.Date maghrib = PrayerUtils.toDate(maghribTime);
        try {
            String fajarMark = fajarNegative ? ">" : "";
            String maghribMark = maghribNegative ? ">" : "";
            int t = c.get(Calendar.DAY_OF_MONTH);
            int m = c.get(Calendar.MONTH);
            int y = c.get(Calendar.YEAR);
            // The Hijri date comes from today's Gregorian date shifted by hijriAdjustment days.
            hijri = HijriCalendar.formatDayMonthYear(t, m, y, hijriAdjustment);
            remoteViews.setTextViewText(R.id.arabi_date, hijri);

            String fajarMissingMark = prayerTimes.missing[0] ? prayerTimes.timeStrings[0]
                    : "";
            remoteViews.setTextViewText(R.id.AmName, fajarMark
                    + fajarMissingMark + timeFormat.format(fajar));
            String maghribMissingMark = prayerTimes.missing[5] ? prayerTimes.timeStrings[5]
                    : "";
            remoteViews.setTextViewText(R.id.total, maghribMark + maghribMissingMark
                    + timeFormat.format(maghrib));
            int prayer = 0;
            String prayerName = "";
            int remainingPrayerNum = 6;
            int highlightedView = 0;
            prayer = utils
                    .getPrayerIndex(prayerTimes);
            // The index selects the label, the highlighted box and which times entry is counted
            // down to: remainingPrayerNum 1 reads times[0], 6 reads times[5]. Codes 1-5 (Fajr to Asr
            // passed) count down to Maghrib, 6 and 7 (Maghrib or Isha passed) to the next Fajr.
            switch (prayer) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    prayerName = getString(R.string.magrib);
                    highlightedView = R.id.bgtwo;
                    break;
                case 6:
                case 7:
                    prayerName = getString(R.string.fajar);
                    highlightedView = R.id.ramadan_time_bg;
                    remainingPrayerNum = 1;
                    break;
                default:
                    remainingPrayerNum = 0;
                    break;
            }
            // Reset the other box and highlight the box of the upcoming time
            remoteViews.setInt(highlightedView != R.id.ramadan_time_bg ? R.id.ramadan_time_bg : R.id.bgtwo,
                    "setBackgroundResource", R.drawable.line);
            remoteViews.setInt(highlightedView,
                    "setBackgroundResource", R.drawable.round_line_bg);
            remoteViews.setTextViewText(
                    R.id.ramadan_pic,
                    String.format(getString(R.string.iftaar),
                            prayerName));
            // remainingPrayerNum counts from 1, so the times array is read at one less.
            long remainsMillis = timeUntilPrayer(prayer,
                    remainingPrayerNum,
                    prayerTimes.times[remainingPrayerNum - 1]);
            // One minute is added so leftover seconds count as a full minute: 9,000,000 ms is
            // 9000 s, which shows "02 hr 31 min", and 3599 s shows "01 hr 00 min".
            long remainsSecs = remainsMillis / 1000 + 60;
            long remainsmin = remainsSecs
                    % 3600
                    / 60;
            long remainsHr = remainsSecs
                    / 3600;
            NumberFormat f = new DecimalFormat("00");
            String hour = f.format(remainsHr);
            String minute = f.format(remainsmin);
            remoteViews.setTextViewText(R.id.ramadan_Hour, hour
                    + " hr " + minute + " min");
            // Pushes the views here; onStart pushes the same object again after refreshWidget
            // returns.
            appWidgetManager.updateAppWidget(widgetComponent,
                    remoteViews);
        } catch (Exception e) {
            Logs.logWarning("WidgetService - SetNamazTime: "
                    + e.toString());
        }
    }

    /**
     * Reads the user's coordinates, angles and Maghrib offset, then loadSettings, the Hijri
     * adjustment, the calculation and the view update, in that order; the coordinate prefs have no
     * default and must hold numeric text.
     */
    public void refreshWidget(RemoteViews remoteViews) {
        salahAdjustments = prefs.getSalahAdjustments();
        userLongitude = Double.parseDouble(prefs
                .getStringPref("ramadan_user_longitude"));
        userLatitude = Double.parseDouble(prefs
                .getStringPref("ramadan_user_latitude"));
        // A calculated_by value of "2" sets Isha by offset; the default "1" uses the angle.
        ishaByOffset = (Integer.parseInt(prefs.getStringPrefOr(
                "calculated_by", "1"))) == 2;
        ishaAngle = Float.parseFloat(prefs.getStringPrefOr("isha_angle",
                "18"));
        fajrAngle = Float.parseFloat(prefs.getStringPrefOr("fajar_angle",
                "18"));
        magribOffset = Float.parseFloat(prefs.getStringPrefOr(
                "magrib_offset", "90"));
        // 12-hour format with AM/PM marker, used for both shown times.
        timeFormat = new SimpleDateFormat("hh:mm a");
        loadSettings();
        String hijriDays = prefs
                .getStringPref("hijri_calendar_days_adjustment");
        // A null or empty preference gives no adjustment; other text must parse as an int.
        hijriAdjustment = (hijriDays != null && !hijriDays
                .equalsIgnoreCase("")) ? Integer.parseInt(hijriDays) : 0;
        prayerTimes = calculatePrayerTimes(salahAdjustments);
        updateWidgetViews(remoteViews);
    }


}
