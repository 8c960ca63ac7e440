package app.prayer;

/**
 * One day's input and output for SolarCalculator.calculateTimes. The seven slots are 0 Fajr,
 * 1 sunrise, 2 noon, 3 and 4 Asr with shadow factors 1 and 2, 5 sunset, 6 Isha. Times come back
 * in H.MM form (minutes in the hundredths); a slot still marked missing was filled by a fallback
 * and has "*" in timeStrings.
 */
public class PrayerTimes {
    public double[] times = new double[7];
    public boolean[] missing = new boolean[7];
    public boolean[] outOfRange = new boolean[7];
    public String[] timeStrings = new String[] {"", "", "", "", "", "", ""};

    // day of month, 0-based month and year
    public int day;
    public int month;
    public int year;

    public double latitude;
    public double longitude;
    public double elevation;
    public double timezone;

    // An angle of 0 selects the minute offset: Fajr before sunrise, Isha after sunset.
    public double fajrAngle;
    public double fajrMinuteOffset;
    public double ishaAngle;
    public double ishaMinuteOffset;

    // The alternative location and its settings, used when sunset is missing and recurse is set.
    public double rawLatitude;
    public double rawLongitude;
    public double rawElevation;
    public double rawTimezone;
    public double rawFajrAngle;
    public double rawFajrMinutes;
    public double rawIshaAngle;
    public double rawIshaMinutes;
    public boolean recurse = true;

    // 1 middle of the night, 2 one seventh, 3 angle based, 4 the *Alt angles or minutes
    public int highLatMethod;
    public double fajrAngleAlt;
    public double fajrMinutesAlt;
    public double ishaAngleAlt;
    public double ishaMinutesAlt;

    // Filled by SolarCalculator
    public double dayStart;
    public double equationTime;
    public double declination;
}
