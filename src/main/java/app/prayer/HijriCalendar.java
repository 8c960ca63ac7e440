/*
 * Converts dates between the Gregorian and Hijri calendars by integer arithmetic on doubles,
 * passing through a Julian day number, and formats the results with month names. getCalendarParts
 * turns a Gregorian date, with a zero-based month, into a Hijri day, a 1-based month and a year.
 * hijriToGregorianParts takes the reverse path. Both apply adjustDays only when it lies in -4..4,
 * in opposite directions, so one setting moves both conversions consistently. Every division
 * passes through truncate, so floating error cannot move a result by one.
 */
package app.prayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class HijriCalendar {
    /**
     * Index 0 is empty so the 1-based Hijri month from getCalendarParts indexes it directly: month
     * 9 gives "Ramadan".
     */
    private static String[] monthNamesPadded = new String[]
            {
            "",
            "Muharram",
            "Safar",
            "Rabi I",
            "Rabi II",
            "Jumada I",
            "Jumada II",
            "Rajab",
            "Shaban",
            "Ramadan",
            "Shawwal",
            "Dhu\'l-Qa\'dah",
            "Dhu\'l-Hijja"
            };


    /**
     * Zero-based, unlike monthNamesPadded: index 8 is "Ramadan".
     */
    public static String[] monthNames = new String[]
            {
                    "Muharram",
                    "Safar",
                    "Rabi I",
                    "Rabi II",
                    "Jumada I",
                    "Jumada II",
                    "Rajab",
                    "Shaban",
                    "Ramadan",
                    "Shawwal",
                    "Dhu\'l-Qa\'dah",
                    "Dhu\'l-Hijja"
            };

    /**
     * Rounds toward zero after nudging by epsilon: 4.9999999999 becomes 5, 2.5 becomes 2 and -2.5
     * becomes -2.
     */
    private static double truncate(double value) {
        // floating point may produce values like 4.999999999998
        double epsilon = 0.0000001;
        return (value < -epsilon)
                ? Math.ceil(value - epsilon)
                : Math.floor(value + epsilon);
    }

    static public double[] hijriToGregorianParts(int hDay, int hMonth, int hYear, int adjustDays) {
        //this function accepts the hDate composed of day (int), month (int), and year (int), and returns
        //the following in an array of doubles (gDay, gMonth, gYear)

        Calendar c = Calendar.getInstance();
        // hMonth is zero-based. The fields are taken as given, since Gregorian month lengths would
        // roll a Hijri day such as 29 or 30 Safar into the next month.
        double hd = hDay;
        double hm = hMonth;
        double hy = hYear;

        double gd;
        double gm;
        double gy;

        // The formula below needs a 1-based month.
        hm += 1;
        // Julian day number of the Hijri date
        hd += truncate(((11 * hy) + 3) / 30) + (354 * hy) + (30 * hm) - truncate((hm - 1) / 2) + 1948440 - 385;

        // Julian days after 2299160 use the Gregorian conversion; earlier ones use the Julian
        // calendar, matching the 1582 cutoff in getCalendarParts.
        if(hd > 2299160) {
            double l = hd + 68569;
            double n = truncate((4 * l) / 146097);
            l = l - truncate(((146097 * n) + 3) / 4);
            double i = truncate((4000 * (l + 1)) / 1461001);
            l = l - truncate((1461 * i) / 4) + 31;
            double j = truncate((80 * l) / 2447);
            gd = l - truncate((2447 * j) / 80);
            l = truncate(j / 11);
            gm = j + 2 - (12 * l);
            gy = 100 * (n - 49) + i + l;
        } else {
            double j = hd + 1402;
            double k = truncate((j - 1) / 1461);
            double l = j - (1461 * k);
            double n = truncate((l - 1) / 365) - truncate(l / 1461);
            double i = l - (365 * n) + 30;
            j = truncate((80 * i) / 2447);
            gd = i - truncate((2447 * j) / 80);
            i = truncate(j / 11);
            gm = j + 2 - 12 * i;
            gy = (4 * k) + n + i - 4716;
        }

        // The shift applies only for adjustDays in -4..4 and subtracts, undoing the add in
        // getCalendarParts.
        if(adjustDays >= -4  && adjustDays <=4 ) {
            // Calendar months are zero-based, and Calendar normalizes a shifted date that crosses
            // a month or year.
            c.set((int)gy, (int)gm - 1, (int)gd);
            c.add(Calendar.DATE, -adjustDays);
            gd = c.get(Calendar.DAY_OF_MONTH);
            gm = c.get(Calendar.MONTH) + 1;
            gy = c.get(Calendar.YEAR);
        }

        // Holds the day, the 1-based month and the year, in that order.
        return new double[] {gd, gm, gy};
    }

    static private double[] getCalendarParts(int gregDay, int gregMonth, int gregYear, int adjustDays) {
        Calendar c = Calendar.getInstance();
        // Only the date fields are set, so the current time of day stays in c.
        c.set(gregYear, gregMonth, gregDay);
        // shift the Gregorian date by the adjustment in days
        if(adjustDays >= -4  && adjustDays <=4 ) {
            // For example adjustDays 2 adds 172800000 ms; at most 4 days, so the int product stays
            // within range.
            c.setTimeInMillis(c.getTimeInMillis() + adjustDays * 86400000);
        }

        double gc = 1582;
        double d = c.get(Calendar.DAY_OF_MONTH);
        double m = c.get(Calendar.MONTH) + 1;
        double y = c.get(Calendar.YEAR);

        double jd;
        // Dates after 14 October 1582 use the Gregorian-to-Julian-day formula, earlier ones the
        // Julian calendar formula.
        if (y > gc || y == gc && m > 10 || y == gc && m == 10 && d > 14) {
            jd = truncate((1461 * (y + 4800 + truncate((m - 14) / 12))) / 4) + truncate((367 * (m - 2 - (12 * (truncate((m - 14) / 12))))) / 12) - truncate((3 * (truncate((y + 4900 + truncate((m - 14) / 12)) / 100))) / 4) + d - 32075;
        } else {
            jd = 367 * y - truncate((7 * (y + 5001 + truncate((m - 9) / 7))) / 4) + truncate((275 * m) / 9) + d + 1729777;
        }
        // 10631 days make one 30-year Hijri cycle, so n counts whole cycles and l becomes the day
        // within the current cycle.
        double l = jd - 1948440 + 10632;
        double n = truncate((l - 1) / 10631);
        l = l - (10631 * n) + 354;

        double j = (truncate((10985 - l) / 5316)) * (truncate((50 * l) / 17719)) + (truncate(l / 5670)) * (truncate((43 * l) / 15238));
        l = l - ((truncate((30 - j) / 15)) * (truncate((17719 * j) / 50))) - ((truncate(j / 16)) * (truncate((15238 * j) / 43))) + 29;

        // 709/24 is about 29.54 days, the mean month length, so this yields the 1-based Hijri
        // month.
        m = truncate((24 * l) / 709);

        d = l - truncate((709 * m) / 24);
        // j is the year within the cycle; subtracting 30 undoes the one-cycle offset added at l.
        y = 30 * n + j - 30;

        return new double[] {d, m, y};
    }

    public static String formatDayAndMonth(int day, int month, int year, int adjustDays) {
        double[] parts = getCalendarParts(day, month, year, adjustDays);
        // The month from getCalendarParts is 1..12, matching the padded array.
        return "" + (int)parts[0] + " " + monthNamesPadded[(int)parts[1]];
    }

    public static String formatDayMonthYear(int day, int month, int year, int adjustDays) {
        double[] parts = getCalendarParts(day, month, year, adjustDays);
        return "" + (int)parts[0] + " " + monthNamesPadded[(int)parts[1]] + ", " + (int)parts[2];
    }

    public static String formatGregorian(double[] parts) {
        // The Date constructor takes the year minus 1900 and a zero-based month, while parts holds
        // a 1-based month.
        Date now = new Date((int)parts[2] - 1900, (int)parts[1] - 1, (int)parts[0]);
        // Prints the abbreviated weekday, full month name, two-digit day and four-digit year in
        // the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("E, MMMM dd, yyyy");
        return sdf.format(now);
    }

    public static int getHijriYear(int adjustDays) {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is the form getCalendarParts expects.
        double[] parts = getCalendarParts(now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH), now.get(Calendar.YEAR), adjustDays);
        return (int)parts[2];
    }
}
