package hijri;

/**
 * One notable Islamic date. month is zero-based (0 Muharram .. 11 Dhu'l-Hijja), as
 * HijriCalendar.hijriToGregorianParts and HijriCalendar.monthNames use it.
 */
public class HijriDate {
    private String name;
    private int day;
    private int month;
    private String extra;

    public HijriDate(String name, int day, int month, String extra) {
        this.name = name;
        this.day = day;
        this.month = month;
        this.extra = extra;
    }

    public String getName() {
        return name;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public String getExtra() {
        return extra;
    }
}
