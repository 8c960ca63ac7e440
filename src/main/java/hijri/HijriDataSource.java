package hijri;

import java.util.ArrayList;

/**
 * The notable dates of a Hijri year, in calendar order, so the first one found after today is
 * the next one to come.
 */
public class HijriDataSource {

    public ArrayList<HijriDate> getDates() {
        ArrayList<HijriDate> dates = new ArrayList<HijriDate>();
        dates.add(new HijriDate("Islamic New Year", 1, 0, "1 Muharram"));
        dates.add(new HijriDate("Ashura", 10, 0, "10 Muharram"));
        dates.add(new HijriDate("Mawlid an-Nabi", 12, 2, "12 Rabi al-Awwal"));
        dates.add(new HijriDate("Isra and Mi'raj", 27, 6, "27 Rajab"));
        dates.add(new HijriDate("Shab-e-Barat", 15, 7, "15 Shaban"));
        dates.add(new HijriDate("Ramadan", 1, 8, "1 Ramadan"));
        dates.add(new HijriDate("Laylat al-Qadr", 27, 8, "27 Ramadan"));
        dates.add(new HijriDate("Eid al-Fitr", 1, 9, "1 Shawwal"));
        dates.add(new HijriDate("Day of Arafah", 9, 11, "9 Dhul Hijjah"));
        dates.add(new HijriDate("Eid al-Adha", 10, 11, "10 Dhul Hijjah"));
        return dates;
    }
}
