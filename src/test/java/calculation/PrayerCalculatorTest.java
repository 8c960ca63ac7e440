package calculation;

import static org.junit.Assert.*;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prayer.PrayerTimes;

@RunWith(RobolectricTestRunner.class)
public class PrayerCalculatorTest {
    // Makkah as the alternative location, Muslim World League angles (Fajr 18, Isha 17), angle-based fallback (3)
    private static final CalcSettings MAKKAH = new CalcSettings(21.42667, 39.82611, 3, 3, 18, 17, false, 90);

    private static PrayerTimes calc(double lat, double lng, double tz, boolean ishaByMinutes, int day, int month,
                                    int[] adjustments) {
        Time time = new Time();
        time.set(day, month, 2024);
        return new PrayerCalculator().calculate(
                new CalcParams(lat, lng, tz, 1, 1, ishaByMinutes, 17, 18, 90, MAKKAH), time, adjustments);
    }

    // H.MM → minutes after midnight
    private static int min(double hmm) {
        int h = (int) hmm;
        return h * 60 + (int) Math.round((hmm - h) * 100);
    }

    @Test
    public void makkahOnTheMarchEquinoxMatchesPublishedTimes() {
        // 20 Mar 2024, Makkah (+3): sunrise 06:25, Dhuhr 12:28, Maghrib 18:32 (published); at MWL 18/17 the standard
        // solar algorithm (declination ~0, EoT -7.5 min) gives Fajr 05:11 and Isha 19:42.
        PrayerTimes p = calc(21.4225, 39.8262, 3, false, 20, 2, null);
        int[] expected = {5 * 60 + 11, 6 * 60 + 25, 12 * 60 + 28, -1, -1, 18 * 60 + 32, 19 * 60 + 42};
        for (int i = 0; i < 7; i++) {
            if (expected[i] >= 0) {
                assertEquals("slot " + i, expected[i], min(p.times[i]), 2);
                assertFalse(p.missing[i]);
            }
        }
    }

    @Test
    public void ishaByMinutesIsNinetyMinutesAfterMaghrib() {
        PrayerTimes p = calc(21.4225, 39.8262, 3, true, 20, 2, null);
        assertEquals(min(p.times[5]) + 90, min(p.times[6]));
        assertFalse(p.missing[6]);
    }

    @Test
    public void salahAdjustmentsMoveEachTimeByTheirMinutes() {
        PrayerTimes plain = calc(21.4225, 39.8262, 3, false, 20, 2, null);
        int[] adjustments = {1, 2, 3, 4, 5, -40, 25};
        PrayerTimes moved = calc(21.4225, 39.8262, 3, false, 20, 2, adjustments);
        for (int i = 0; i < 7; i++) {
            assertEquals("slot " + i, min(plain.times[i]) + adjustments[i], min(moved.times[i]));
        }
    }

    @Test
    public void summerFarNorthFallsBack() {
        // London, 21 Jun: the sun never gets 17-18 degrees down, so Fajr/Isha come from the angle-based share of the night
        PrayerTimes london = calc(51.5074, -0.1278, 1, false, 21, 5, null);
        assertFalse(london.missing[1] || london.missing[5]);
        assertTrue(london.missing[0] && london.missing[6]);
        assertEquals("*", london.timeStrings[0]);
        assertEquals("*", london.timeStrings[6]);
        int night = min(london.times[1]) + 24 * 60 - min(london.times[5]);
        assertEquals(min(london.times[5]) + 17 * night / 60, min(london.times[6]), 2);
        assertEquals(min(london.times[1]) - 18 * night / 60, min(london.times[0]), 2);

        // Tromsø, 21 Jun: no sunset at all, so Fajr, sunrise, Maghrib and Isha are the alternative location's
        PrayerTimes tromso = calc(69.6492, 18.9553, 2, false, 21, 5, null);
        PrayerTimes makkah = calc(21.42667, 39.82611, 3, false, 21, 5, null);
        for (int i : new int[] {0, 1, 5, 6}) {
            assertEquals("slot " + i, makkah.times[i], tromso.times[i], 1e-9);
            assertEquals("*", tromso.timeStrings[i]);
        }
        assertFalse(tromso.missing[2]);

        // Stockholm, 21 Jun, middle of the night (1): Fajr and Isha at the night's midpoint, just after midnight
        Time time = new Time();
        time.set(21, 5, 2024);
        PrayerTimes stockholm = new PrayerCalculator().calculate(new CalcParams(59.33, 18.07, 2, 1, 1, false, 17, 18, 90,
                new CalcSettings(21.42667, 39.82611, 1, 3, 18, 17, false, 90)), time, null);
        int midpoint = (min(stockholm.times[5]) + min(stockholm.times[1]) + 24 * 60) / 2 - 24 * 60;
        assertTrue(midpoint > 0 && midpoint < 60);
        assertEquals(midpoint, min(stockholm.times[0]), 2);
        assertEquals(midpoint, min(stockholm.times[6]), 2);
    }
}
