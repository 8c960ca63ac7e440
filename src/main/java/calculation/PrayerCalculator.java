package calculation;

import android.text.format.Time;

import java.util.Calendar;

import app.prayer.PrayerTimes;
import app.prayer.SolarCalculator;

/**
 * Fills a PrayerTimes from CalcParams, runs SolarCalculator on it and moves each of the seven
 * times by its salah adjustment in minutes. The times stay in SolarCalculator's H.MM form.
 */
public class PrayerCalculator {

    /**
     * Today's times, by the device's date.
     */
    public PrayerTimes calculate(CalcParams params, int[] adjustments) {
        Calendar now = Calendar.getInstance();
        return calculate(params, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH),
                now.get(Calendar.YEAR), adjustments);
    }

    public PrayerTimes calculate(CalcParams params, Time time, int[] adjustments) {
        return calculate(params, time.monthDay, time.month, time.year, adjustments);
    }

    /**
     * month is 0-based. An Isha angle of 0 makes SolarCalculator count Isha in minutes after
     * Maghrib, so ishaByOffset is passed on as angle 0.
     */
    private PrayerTimes calculate(CalcParams params, int day, int month, int year, int[] adjustments) {
        PrayerTimes times = new PrayerTimes();
        times.day = day;
        times.month = month;
        times.year = year;

        times.latitude = params.latitude;
        times.longitude = params.longitude;
        times.timezone = params.timeZone;
        times.elevation = params.elevation;
        times.fajrAngle = params.fajrAngle;
        times.ishaAngle = params.ishaByOffset ? 0 : params.ishaAngle;
        times.ishaMinuteOffset = params.ishaMinutes;

        CalcSettings settings = params.settings;
        times.recurse = true;
        times.highLatMethod = settings.highLatMethod;
        times.rawLatitude = settings.latitude;
        times.rawLongitude = settings.longitude;
        times.rawTimezone = settings.timeZone;
        times.rawFajrAngle = settings.fajrAngle;
        times.rawIshaAngle = settings.ishaByOffset ? 0 : settings.ishaAngle;
        times.rawIshaMinutes = settings.ishaMinutes;
        times.fajrAngleAlt = settings.fajrAngle;
        times.ishaAngleAlt = settings.ishaByOffset ? 0 : settings.ishaAngle;
        times.ishaMinutesAlt = settings.ishaMinutes;

        new SolarCalculator().calculateTimes(times);

        for (int i = 0; i < 7 && adjustments != null && i < adjustments.length; i++) {
            times.times[i] = addMinutes(times.times[i], adjustments[i]);
        }
        return times;
    }

    /**
     * H.MM plus minutes, back in H.MM form; the sign is kept, e.g. 5.50 + 15 → 6.05 and
     * -0.10 - 5 → -0.15.
     */
    private double addMinutes(double time, int minutes) {
        if (minutes == 0) {
            return time;
        }
        double abs = Math.abs(time);
        int hours = (int) abs;
        long total = Math.round((hours * 60 + (abs - hours) * 100) * (time < 0 ? -1 : 1)) + minutes;
        long absTotal = Math.abs(total);
        double result = absTotal / 60 + (absTotal % 60) / 100.0;
        return Math.round((total < 0 ? -result : result) * 100) / 100d;
    }
}
