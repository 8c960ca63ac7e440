/*
 * Fills a PrayerTimes object's seven time slots and their missing flags for its date and location.
 * calculateTimes finds solar noon from the equation of time, time zone and longitude. For each
 * event it then gets the hour angle at which the sun reaches a target altitude, refining it once
 * by recomputing the sun at the estimated moment through computeSunPosition and hasSunEvent. When
 * sunset cannot be found, it may rerun on raw location values; otherwise it fills Fajr, Isha and
 * Asr by high-latitude rules. SolarState carries sun values between these steps, and slots are
 * finally rounded and packed as H.MM.
 */
package app.prayer;

import java.text.DecimalFormat;

/**
 * Computes one day's sun-based times into a PrayerTimes instance. The slots are Fajr, sunrise,
 * noon, Asr with shadow factors 1 and 2, sunset and Isha.
 */
public class SolarCalculator {
    private static final DecimalFormat format = new DecimalFormat("##.00");

    /**
     * Sun values for one moment. julianDate and altitudeAngle are inputs, computeSunPosition fills
     * declination, equationTime, noonTime and the two latitude products, and hasSunEvent writes
     * hourAngle.
     */
    public class SolarState {
        public double julianDate;
        public double equationTime;
        public double declination;
        public double sinProduct;
        public double cosProduct;
        public double altitudeAngle;
        public double hourAngle;
        public double noonTime;
    }

    /**
     * horizonAngle is 50 arcminutes, the sun's altitude at rise and set before dip. degreesPerHour
     * is 360 / 24, the Earth's turn per hour.
     */
    private final double pi = 3.141592653589793d,
            horizonAngle = .833333333333333d,
            degreesPerHour = 15;
    /**
     * Indexes into the times, missing, outOfRange and timeStrings arrays.
     */
    private final int fajr = 0, sunrise = 1, noon = 2, asrFactor1 = 3, asrFactor2 = 4, sunset = 5,
            isha = 6;

    private double toRadians(double deg) {
        return deg * pi / 180.0;
    }

    /**
     * Brings time into 0..24 with a single wrap, so values below -24 or above 48 stay out of
     * range. The result is H.MM with minutes in the hundredths, e.g. 13.5 → 13.30. Times from 0 to
     * 1 stay 0.xx.
     */
    private double toTwelveHourTime(double time) {
        if (time < 0) {// if time is negative...
            time += 24;// make it positive
        } else if (time > 24.0) {// if it's after midnight...
            time -= 24;// make it reasonable
        }
        int hour = (int) time;
        int twelveHourHour;
        if (hour <= 12) {
            if (hour > 0) {
                twelveHourHour = hour;
            } else {
                twelveHourHour = hour;
            }
        } else {
            twelveHourHour = hour - 12;
        }
        if (time > 12.0) {
            twelveHourHour += 12;
        }
        // Minutes go into the hundredths: 7.25 hours has 15 minutes, which become 0.15, giving
        // 7.15.
        double minute = (time - hour) * 60;// get minutes
        minute *= .01;// give decimals space
        return Math.round((twelveHourHour + minute) * 100) / 100d;// assemble and round
    }

    private double toHourMinute(double time) {
        // Same packing without wrapping. The int cast truncates toward zero, so -0.5 gives 0 hours
        // and -30 minutes, returned as -0.3.
        int hours = (int) time;
        double minutes = (time - hours) * 60;
        minutes *= .01;// give decimals space
        return Math.round((hours + minutes) * 100) / 100d;// assemble and round
    }

    private double toDegrees(double rads) {
        return rads * 180 / pi;
    }

    /**
     * Solves for the hour angle at which the sun stands at state.altitudeAngle, using the products
     * set by computeSunPosition. On success hourAngle holds hours from noon; for example, cosH = 0
     * gives 90 degrees, which is 6 hours.
     */
    Boolean hasSunEvent(SolarState state) {
        // cos(H) = [ sin(a) - sin(phi) * sin(d) ] / ( cos(phi) * cos(d) )
        double cosH = (Math.sin(toRadians(state.altitudeAngle)) - state.sinProduct)
                / state.cosProduct;
        state.hourAngle = cosH;
        Boolean result;
        if ((cosH * cosH) <= 1) {// if sun rises and sets
            state.hourAngle = toDegrees(Math.acos(cosH)) / degreesPerHour;// convert to degrees
            // and divide by degrees
            // per hour
            result = true;
        } else {
            // With cosH beyond ±1, the sun never reaches that altitude on that day. hourAngle then
            // keeps the raw cosine, so callers must check the result first.
            result = false;
        }

        return result;
    }

    /**
     * Here and in the series below, t is Julian centuries from the J2000.0 epoch, as returned by
     * julianCenturies.
     */
    double eccentricity(double t) {
        // eccentricity = 0.016708634 - t * (0.000042037 + 0.0000001267
        // * t)
        return 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
    }

    double equationOfTime(double t) {
        double E1;
        double E2;
        double E3;
        double E4;
        double E5;
        double E;
        double eTCorrectedObliquity;
        double L;
        double epsilon;
        double e;
        double m;

        eTCorrectedObliquity = correctedObliquity(t);
        L = meanLongitude(t);
        e = eccentricity(t);
        m = meanAnomaly(t);

        // y is defined as tan^2(epsilon/2)
        epsilon = Math.tan(toRadians(eTCorrectedObliquity) / 2);
        epsilon = epsilon * epsilon;

        E1 = epsilon * Math.sin(toRadians(L) * 2);
        E2 = 2 * e * Math.sin(toRadians(m));
        E3 = 4 * e * epsilon * Math.sin(toRadians(m)) * Math.cos(toRadians(L) * 2);
        E4 = .5 * epsilon * epsilon * Math.sin(toRadians(L) * 4);
        E5 = 1.25 * e * e * Math.sin(toRadians(m) * 2);

        // The series combines obliquity and eccentricity terms into an angle in radians.
        E = E1 - E2 + E3 - E4 - E5;

        // Four minutes of time per degree of rotation, so the result is in minutes.
        E = 4 * toDegrees(E);

        return E;
    }

    double meanAnomaly(double t) {
        // mean anomaly = 357.52911 + t * (35999.05029 - 0.0001537 * t)
        return 357.52911 + t * (35999.05029 - 0.0001537 * t);
    }

    double meanLongitude(double t) {
        double L0;
        L0 = 280.46646 + t * (36000.76983 + 0.0003032 * t);

        // The loops fold the longitude into 0..360; exactly 360 stays as is.
        while (L0 > 360) {
            L0 -= 360;
        }
        while (L0 < 0) {
            L0 += 360;
        }

        return L0;
    }

    double julianDay(int year, int month, int day) {
        int d = day;
        int m = month;
        int y = year;
        double A;
        double B;
        double jd;

        // January and February count as months 13 and 14 of the previous year. Worked example:
        // 2000-01-01 gives y 1999, m 13, A 19 and B -13, and 2452653 + 428 + 1 - 13 - 1524.5 =
        // 2451544.5, the start of that day.
        if (m <= 2) {
            y -= 1;
            m += 12;
        }

        // y / 100 is already integer division. A and B form the Gregorian calendar correction.
        A = Math.floor((double) (y / 100));
        B = 2 - A + Math.floor(A / 4);
        jd = Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + B - 1524.5;

        return jd;
    }

    double meanObliquity(double julianCent) {
        /*
         * Mean Obliquity of the Ecliptic 
         * 
         * seconds = 21.448 - julianCent* (46.8150 + julianCent*(.00059 -julianCent * (.001813))) 
         * e0 = 23.0 + (26.0 + (seconds/60.0))/60.0 
         * 
         * return e0 : in degrees
         */
        double seconds = 21.448
                - julianCent
                * (46.8150 + julianCent * (.00059 - julianCent * (.001813)));
        // 23 degrees 26 arcminutes plus the seconds term, returned in degrees.
        return 23 + (26 + (seconds / 60.0)) / 60.0;
    }

    // Refining position of the sun
    double correctedObliquity(double jCent) {
        // e = meanObliquity + .00256
        // * cos(rad(125.04 - 1934.136 *T))
        return (meanObliquity(jCent) + .00256 * Math.cos(toRadians(125.04 - (1934.136 * jCent))));
    }

    /**
     * Fills state from state.julianDate with the declination, the equation of time in minutes, the
     * solar noon in local clock hours, and the sine and cosine products of declination and
     * latitude that hasSunEvent needs. From times it reads only timezone, longitude and latitude.
     */
    void computeSunPosition(PrayerTimes times, SolarState state) {
        // Compute Solar Parameters

        // calc the julian centuries
        double t = julianCenturies(state.julianDate);

        // solar declination for time JD
        state.declination = sunDeclination(t);

        // equation of time for time JD
        state.equationTime = equationOfTime(t);

        // Compute Sun Position

        // number of days since 1/1/2000 12:00 noon
        double D;
        // mean anomaly of the sun
        double g;
        // mean longitude of the sun
        double q;
        // geocentric apparent ecliptic longitude of the sun
        // (adjusted for aberration)
        double lambda;
        // mean obliquity of the ecliptic
        double epsilon;

        // Mean anomaly, mean longitude, days from 2000/1/1 12:00, mean obliquity
        // are implemented inline.

        // days relative to 1/1/2000 12:00 GMT (January 1, 2000 at 12:00 GMT).
        D = state.julianDate - 2451545.0;
        // normalize to 0 - 360 degrees
        g = normalizeDegrees(357.529 + 0.98560028 * D);
        // normalize to 0 - 360 degrees
        q = normalizeDegrees(280.459 + 0.98564736 * D);
        // adjust q for aberration, and normalize to 0 - 360 degrees
        lambda =
                normalizeDegrees(q + 1.915 * Math.sin(toRadians(g)) + 0.020
                        * Math.sin(toRadians(2 * g)));
        // Obliquity falls slowly with D. The declination follows from it and the apparent
        // longitude lambda.
        epsilon = 23.439 - 0.00000036 * D;
        state.declination = toDegrees(Math.asin(Math.sin(toRadians(epsilon)) * Math
                .sin(toRadians(lambda))));

        // Adjust for quadrant
        state.equationTime = q / 15 - normalizeHours(toDegrees(Math.atan2(
                (Math.cos(toRadians(epsilon)) * Math.sin(toRadians(lambda))),
                Math.cos(toRadians(lambda)))) / 15);
        // Mean longitude minus right ascension, both in hours, gives the equation of time, which
        // is turned into minutes here.
        state.equationTime = state.equationTime * 60;

        // calculate solar noon
        state.noonTime =
                normalizeHours(12 - state.equationTime / 60)
                        + ((times.timezone * 15) - times.longitude) / degreesPerHour;

        // These products feed the cos H formula in hasSunEvent and depend only on latitude and the
        // declination.
        state.sinProduct =
                Math.sin(toRadians(state.declination)) * Math.sin(toRadians(times.latitude));
        state.cosProduct =
                Math.cos(toRadians(state.declination)) * Math.cos(toRadians(times.latitude));
    }

    public void calculateTimes(PrayerTimes times) {
        // Horizon dip in degrees grows with the square root of elevation; an elevation of 100
        // gives 10 * 2.12 / 60, about 0.35 degrees.
        double dip = Math.sqrt(times.elevation) * 2.12 / 60.0;
        SolarState state = new SolarState();
        SolarState computeState = new SolarState();
        // Fill the times array with a placeholder
        for (int i = 0, size = times.times.length; i < size; i++) {
            times.times[i] = 0;
            times.missing[i] = true;
        }

        //Calculate basic time of day
        times.dayStart = julianDay(times.year, times.month + 1, times.day) - (times.longitude / 360);

        // julianDay takes months 1 to 12, so times.month counts from zero. dayStart is the Julian
        // date at 0h UT shifted back by longitude / 360 of a day; for example, 45 degrees east
        // moves it back 0.125 day.
        double t = times.dayStart - 2451545.0;
        // normalize to 0 - 360 degrees
        double g = normalizeDegrees(357.529 + 0.98560028 * t);
        double q = normalizeDegrees(280.459 + 0.98564736 * t);
        double lambda =
                normalizeDegrees(q + 1.915 * Math.sin(toRadians(g)) + 0.020
                        * Math.sin(toRadians(2 * g)));
        double epsilon = 23.439 - 0.00000036 * t;

        if (state.declination > 0) { // update declination if needed
            state.declination = toDegrees(Math.asin(Math.sin(toRadians(epsilon))
                    * Math.sin(toRadians(lambda))));
        }
		/* Solar Time */
        // Compute eqt
        // Adjust for quadrant
        state.equationTime = q / 15 - normalizeHours(toDegrees(Math.atan2(
                (Math.cos(toRadians(epsilon)) * Math.sin(toRadians(lambda))),
                Math.cos(toRadians(lambda)))) / 15);
        // When q and the right ascension fall on opposite sides of 0 degrees, the difference jumps
        // by about 24 hours, and normalizeHours on 12 minus it folds that back. Noon then shifts
        // by (timezone * 15 - longitude) / 15 hours; for example, zone 3 at longitude 39.8 adds
        // about 0.35 h, with east longitudes positive.
        state.equationTime = state.equationTime * 60;
		/* Noon */
        // calculate solar noon
        state.noonTime =
                normalizeHours(12 - (state.equationTime / 60))
                        + (((times.timezone * degreesPerHour) - times.longitude) / degreesPerHour);
        // julian date of solar noon
        state.julianDate = times.dayStart + (state.noonTime / 24);
        // The first noon uses the sun at the day start. Recomputing at noon's own Julian date
        // refines noonTime and sets the declination for the estimates below.
        computeSunPosition(times, state);
        times.times[noon] = state.noonTime;
        times.missing[noon] = false;

        // Altitude of the sun at sunrise/sunset, corrected for the horizon dip
        double horizonAltitude =
                -horizonAngle - dip;

		/* Sunrise */
        state.altitudeAngle = horizonAltitude; // update altitude angle if needed
        // Each event takes two passes: the hour angle from the noon sun gives a moment, and the
        // sun recomputed at that moment gives the final hour angle around its own noonTime.
        // computeSunPosition leaves altitudeAngle alone, so it must be set beforehand.
        computeState.altitudeAngle = horizonAltitude;// update altitude angle if needed
        if (hasSunEvent(state)) {
            computeState.julianDate =
                    times.dayStart + ((state.noonTime - state.hourAngle) / 24);
            computeSunPosition(times, computeState);
            if (hasSunEvent(computeState)) {
                times.times[sunrise] = computeState.noonTime - computeState.hourAngle;
                times.missing[sunrise] = false;

				/* Sunset */
                computeState.julianDate =
                        times.dayStart + ((state.noonTime + state.hourAngle) / 24);
                computeSunPosition(times, computeState);
                if (hasSunEvent(computeState)) {
                    times.times[sunset] = computeState.noonTime + computeState.hourAngle;
                    times.missing[sunset] = false;
                } else {
                    // Sunset is attempted only after sunrise succeeds, and a failed sunset clears
                    // sunrise, so both end up either found or missing.
                    times.times[sunrise] = 0;
                    times.missing[sunrise] = true;
                }
            }
        }

		/* Asr, shadow factor 1 */
        state.altitudeAngle = toDegrees(Math.atan(1 / (Math.abs(Math.tan(toRadians(times.latitude
                - state.declination))) + 1)))
                - dip; // update altitude angle if needed
        // The Asr altitude is where a shadow reaches the factor plus the noon shadow ratio: atan(1
        // / (tan|lat - decl| + 1)). At lat = decl this is 45 degrees, or about 26.57 with factor
        // 2. The refined pass recomputes it with that moment's declination.
        if (hasSunEvent(state)) {
            computeState.julianDate =
                    times.dayStart + ((state.noonTime + state.hourAngle) / 24);
            computeSunPosition(times, computeState);
            // update altitude angle if needed
            computeState.altitudeAngle = toDegrees(Math.atan(1 / (Math.abs(Math.tan(toRadians(times.latitude
                    - computeState.declination))) + 1)))
                    - dip;

            if (hasSunEvent(computeState)) {
                times.times[asrFactor1] = computeState.noonTime + computeState.hourAngle;
                times.missing[asrFactor1] = false;
            }
        }

		/* Asr, shadow factor 2 */
        state.altitudeAngle = toDegrees(Math.atan(1 / (Math.abs(Math.tan(toRadians(times.latitude
                - state.declination))) + 2)))
                - dip; // update altitude angle if needed
        // Same as factor 1 with a longer shadow, so the sun is lower and the time is later.
        if (hasSunEvent(state)) {
            computeState.julianDate =
                    times.dayStart + ((state.noonTime + state.hourAngle) / 24);
            computeSunPosition(times, computeState);
            // update altitude angle if needed
            computeState.altitudeAngle = toDegrees(Math.atan(1 / (Math.abs(Math.tan(toRadians(times.latitude
                    - computeState.declination))) + 2)))
                    - dip;

            if (hasSunEvent(computeState)) {
                times.times[asrFactor2] = computeState.noonTime + computeState.hourAngle;
                times.missing[asrFactor2] = false;
            }
        }

		/* Fajr and Isha */
        //Check to see if sunset was calculated
        if (times.missing[sunset] && times.missing[asrFactor1]) {
            times.times[noon] = 0;
            times.missing[noon] = true;
        } else {
            if (times.fajrAngle != 0) { // custom angle for Fajr
                // The angle is in degrees below the horizon, deepened by dip. Fajr falls before
                // noon, so the hour angle is subtracted.
                computeState.altitudeAngle = -times.fajrAngle - dip;
                state.altitudeAngle = -times.fajrAngle - dip;
                if (hasSunEvent(state)) {
                    computeState.julianDate = times.dayStart + ((state.noonTime - state.hourAngle) / 24);
                    computeSunPosition(times, computeState);
                    if (hasSunEvent(computeState)) {
                        times.times[fajr] = computeState.noonTime - computeState.hourAngle;
                        times.missing[fajr] = false;
                    }
                }
            } else { // minutes before sunrise
                // A zero angle means a fixed offset before sunrise; for example, 90 minutes gives
                // sunrise minus 1.5 h. Nothing is set if sunrise is missing.
                if (!times.missing[sunrise]) {
                    times.times[fajr] = times.times[sunrise] - times.fajrMinuteOffset / 60.0;
                    times.missing[fajr] = false;
                }
            }

            if (times.ishaAngle != 0) { // custom angle for Isha
                computeState.altitudeAngle = -times.ishaAngle - dip;
                state.altitudeAngle = -times.ishaAngle - dip;
                // Isha mirrors Fajr after noon, with the hour angle added, or uses sunset plus
                // ishaMinuteOffset.
                if (hasSunEvent(state)) {
                    computeState.julianDate =
                            times.dayStart + ((state.noonTime + state.hourAngle) / 24);
                    computeSunPosition(times, computeState);
                    if (hasSunEvent(computeState)) {
                        times.times[isha] = computeState.noonTime + computeState.hourAngle;
                        times.missing[isha] = false;
                    }
                }
            } else {// minutes after maghrib
                if (!times.missing[sunset]) {
                    times.times[isha] = times.times[sunset] + times.ishaMinuteOffset / 60.0;
                    times.missing[isha] = false;
                }
            }
        }

        // With sunset missing and recurse set, one nested run uses the raw location and method
        // values with recurse false, so nesting stops after one level. Its times, already
        // formatted as H.MM, fill the slots still missing here.
        if (times.missing[sunset]) {
            if (times.recurse) {
                PrayerTimes alternativePrayerTimes = new PrayerTimes();
                alternativePrayerTimes.day = times.day;
                alternativePrayerTimes.month = times.month;
                alternativePrayerTimes.year = times.year;
                alternativePrayerTimes.latitude = times.rawLatitude;
                alternativePrayerTimes.longitude = times.rawLongitude;
                alternativePrayerTimes.elevation = times.rawElevation;
                alternativePrayerTimes.timezone = times.rawTimezone;
                alternativePrayerTimes.fajrAngle = times.rawFajrAngle;
                alternativePrayerTimes.fajrMinuteOffset = times.rawFajrMinutes;
                alternativePrayerTimes.ishaAngle = times.rawIshaAngle;
                alternativePrayerTimes.ishaMinuteOffset = times.rawIshaMinutes;
                alternativePrayerTimes.recurse = false;
                alternativePrayerTimes.highLatMethod = times.highLatMethod;
                alternativePrayerTimes.fajrMinutesAlt = times.fajrMinutesAlt;
                alternativePrayerTimes.fajrAngleAlt = times.fajrAngleAlt;
                alternativePrayerTimes.ishaAngleAlt = times.ishaAngleAlt;
                alternativePrayerTimes.ishaMinutesAlt = times.ishaMinutesAlt;
                calculateTimes(alternativePrayerTimes);

                // The missing flags stay true, so the final loop leaves these borrowed times
                // unchanged and marks them with an asterisk.
                if (times.missing[fajr]) {
                    times.times[fajr] = alternativePrayerTimes.times[fajr];
                }

                if (times.missing[sunrise]) {
                    times.times[sunrise] = alternativePrayerTimes.times[sunrise];
                }

                if (times.missing[noon]) {
                    times.times[noon] = alternativePrayerTimes.times[noon];
                }

                if (times.missing[asrFactor1]) {
                    times.times[asrFactor1] = alternativePrayerTimes.times[asrFactor1];
                }

                if (times.missing[asrFactor2]) {
                    times.times[asrFactor2] = alternativePrayerTimes.times[asrFactor2];
                }

                if (times.missing[sunset]) {
                    times.times[sunset] = alternativePrayerTimes.times[sunset];
                }

                if (times.missing[isha]) {
                    times.times[isha] = alternativePrayerTimes.times[isha];
                }

                // Here times[sunset] is the borrowed sunset. An Asr at or after it is replaced
                // from the alternative run and flagged missing.
                if (!times.missing[asrFactor1] && times.times[asrFactor1] >= times.times[sunset]) {
                    times.missing[asrFactor1] = true;
                    times.times[asrFactor1] = alternativePrayerTimes.times[asrFactor1];
                }

                if (!times.missing[asrFactor2] && times.times[asrFactor2] >= times.times[sunset]) {
                    times.missing[asrFactor2] = true;
                    times.times[asrFactor2] = alternativePrayerTimes.times[asrFactor2];
                }
            }
        } else {
            // Methods 1 to 3 derive Fajr and Isha from the night length, and method 4 uses
            // alternative angles or minute offsets; other values leave them unfound. Filled values
            // keep missing = true.
            if (times.missing[isha] || times.missing[fajr]) {
                switch (times.highLatMethod) {
                    case 1:
                    case 2:
                    case 3:
                        double sunsetTime = times.times[sunset];
                        // sunset of the previous day
                        computeState.julianDate = (times.dayStart - 1) + (sunsetTime / 24);
                        computeSunPosition(times, computeState);
                        computeState.altitudeAngle = horizonAltitude;
                        if (hasSunEvent(computeState)) {
                            sunsetTime = computeState.noonTime + computeState.hourAngle;
                        }

                        // Hours from the previous sunset to this sunrise: a sunset of 22.0 and a
                        // sunrise of 3.0 give 3 - (22 - 24) = 5.
                        double nightLength =
                                (times.times[sunrise] - (sunsetTime - 24));
                        switch (times.highLatMethod) {
                            case 3: // angle based
                                if (times.missing[isha]) {
                                    // Takes the fraction angle / 60 of the night; an Isha angle of
                                    // 18 over a 5-hour night gives 1.5 h after sunset.
                                    times.times[isha] =
                                            times.times[sunset] + times.ishaAngle * nightLength / 60.0;
                                }
                                if (times.missing[fajr]) {
                                    times.times[fajr] =
                                            times.times[sunrise] - times.fajrAngle * nightLength / 60.0;
                                }

                                break;

                            case 1: // middle of the night
                                if (times.missing[isha]) {
                                    // Both prayers take the night's midpoint; with the 5-hour
                                    // night, 3.0 - 2.5 = 0.5.
                                    times.times[isha] = times.times[sunrise] - nightLength / 2;
                                }
                                if (times.missing[fajr]) {
                                    times.times[fajr] = times.times[sunrise] - nightLength / 2;
                                }
                                break;

                            case 2: // one seventh of the night
                                if (times.missing[isha]) {
                                    // A seventh of 5 hours is about 43 minutes after sunset or
                                    // before sunrise.
                                    times.times[isha] = times.times[sunset] + nightLength / 7;
                                }
                                if (times.missing[fajr]) {
                                    times.times[fajr] = times.times[sunrise] - nightLength / 7;
                                }
                                break;
                        }
                        break;

                    case 4: // alternative angles or minute offsets
                        if (times.missing[isha]) {
                            // Same two-pass angle search as the main Isha, using the alternative
                            // angle. When that angle is zero, a minute offset after sunset is used
                            // instead.
                            if (times.ishaAngleAlt != 0) {
                                computeState.altitudeAngle = -times.ishaAngleAlt - dip;
                                state.altitudeAngle = -times.ishaAngleAlt - dip;
                                if (hasSunEvent(state)) {
                                    computeState.julianDate =
                                            times.dayStart + ((state.noonTime + state.hourAngle) / 24);
                                    computeSunPosition(times, computeState);
                                    if (hasSunEvent(computeState)) {
                                        times.times[isha] = computeState.noonTime + computeState.hourAngle;
                                    }
                                }
                            } else if (!times.missing[sunset]) {
                                times.times[isha] = times.times[sunset] + times.ishaMinutesAlt / 60.0;
                            }
                        }
                        if (times.missing[fajr]) {
                            // Fajr counterpart, with the hour angle subtracted, or minutes before
                            // sunrise.
                            if (times.fajrAngleAlt != 0) {
                                computeState.altitudeAngle = -times.fajrAngleAlt - dip;
                                state.altitudeAngle = -times.fajrAngleAlt - dip;
                                if (hasSunEvent(state)) {
                                    computeState.julianDate =
                                            times.dayStart + ((state.noonTime - state.hourAngle) / 24);
                                    computeSunPosition(times, computeState);
                                    if (hasSunEvent(computeState)) {
                                        times.times[fajr] = computeState.noonTime - computeState.hourAngle;
                                    }
                                }
                            } else if (!times.missing[sunrise]) {
                                times.times[fajr] = times.times[sunrise] - times.fajrMinutesAlt / 60.0;
                            }
                        }
                        break;
                }
            }

            // A missing Asr time falls back to the other factor's time, or to noon when both are
            // missing.
            if (times.missing[asrFactor1] && times.missing[asrFactor2]) {
                times.times[asrFactor2] = times.times[noon];
                times.times[asrFactor1] = times.times[asrFactor2];
            } else if (times.missing[asrFactor1]) {
                times.times[asrFactor1] = times.times[asrFactor2];
            } else if (times.missing[asrFactor2]) {
                times.times[asrFactor2] = times.times[asrFactor1];
            }

            // Copies the sun values from whichever refined event ran last.
            times.equationTime = computeState.equationTime;
            times.declination = computeState.declination;
        }

        for (int i = 0; i < 7; i++) {
            // Times borrowed from the alternative location are already in H.MM form.
            if (times.missing[i] && times.missing[sunset] && times.recurse) {
                times.timeStrings[i] = "*";
                continue;
            }
            // Rounds to the nearest minute: 5.2583 h is 315.5 minutes, which rounds to 316, giving
            // about 5.2667 h.
            times.times[i] *= 60;
            times.times[i] = Math.floor(times.times[i] + 0.5);
            times.times[i] /= 60;
            // The range flag is taken before conversion, which for missing slots wraps by 24 hours
            // once.
            times.outOfRange[i] = times.times[i] < 0 || times.times[i] > 24;
            // Missing slots get an asterisk string and the wrapping conversion, while found slots
            // are packed without wrapping.
            if (times.missing[i]) {
                times.timeStrings[i] = "*";
                times.times[i] = toTwelveHourTime(times.times[i]);
            } else {
                times.times[i] = toHourMinute(times.times[i]);
            }
        }
    }

    /**
     * Feeds sunDeclination together with the corrected obliquity.
     */
    double apparentLongitude(double t) {
        // L = trueLongitude(jC) - .00569 - .00478 *
        // math.sin(rad(125.04-1934.136 * T)
        return trueLongitude(t) - .00569 - .00478
                * Math.sin(toRadians(125.04 - 1934.136 * t));
    }

    /**
     * Declination comes from sin(decl) = sin(obliquity) * sin(apparent longitude), in degrees.
     */
    double sunDeclination(double t) {
        double declination;
        double epsilon;
        double lambda;

        epsilon = correctedObliquity(t);
        lambda = apparentLongitude(t);

        declination =
                toDegrees(Math.asin(Math.sin(toRadians(epsilon))
                        * Math.sin(toRadians(lambda))));

        return declination;
    }

    /**
     * sin(2M + M) is sin(3M), and the coefficients shrink slowly with t.
     */
    double equationOfCenter(double t) {
        double eTMeanAnomaly;
        eTMeanAnomaly = toRadians(meanAnomaly(t));
        return Math.sin(eTMeanAnomaly) * (1.914602 - t * (0.004817 + 0.000014 * t)) + Math.sin(2 * eTMeanAnomaly)
                * (0.019993 - 0.000101 * t) + Math.sin(2 * eTMeanAnomaly + eTMeanAnomaly) * 0.000289;
    }

    double trueLongitude(double t) {
        return meanLongitude(t) + equationOfCenter(t);
    }

    /**
     * 2451545.0 is the Julian date of the J2000.0 epoch, and 36525 days make a Julian century.
     */
    double julianCenturies(double jd) {
        return (jd - 2451545.0d) / 36525.0d;
    }

    /**
     * The floor-based remainder keeps the result in 0..360 for negative input too; for example,
     * -30 gives -30 + 360 = 330.
     */
    double normalizeDegrees(double deg) {
        double remainder = deg - Math.floor(deg / 360.0d) * 360.0d;
        return remainder < 0 ? remainder + 360.0d : remainder;
    }

    /**
     * Same for hours in 0..24; for example, -1.5 gives 22.5.
     */
    double normalizeHours(double hrs) {
        double remainder = hrs - Math.floor(hrs / 24.0d) * 24.0d;
        return remainder < 0 ? remainder + 24.0d : remainder;
    }
}
