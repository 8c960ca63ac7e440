package calculation;

/**
 * Everything one day's calculation needs: the user's location and time zone (hours), the Fajr
 * angle, the Isha angle or, when ishaByOffset is set, the Isha minutes after Maghrib, and the
 * alternative location settings.
 */
public class CalcParams {
    public double latitude;
    public double longitude;
    public double timeZone;
    public int asrMethod;
    public int elevation;
    public boolean ishaByOffset;
    public double ishaAngle;
    public double fajrAngle;
    public double ishaMinutes;
    public CalcSettings settings;

    public CalcParams(double latitude, double longitude, double timeZone, int asrMethod, int elevation,
                      boolean ishaByOffset, double ishaAngle, double fajrAngle, double ishaMinutes,
                      CalcSettings settings) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeZone = timeZone;
        this.asrMethod = asrMethod;
        this.elevation = elevation;
        this.ishaByOffset = ishaByOffset;
        this.ishaAngle = ishaAngle;
        this.fajrAngle = fajrAngle;
        this.ishaMinutes = ishaMinutes;
        this.settings = settings;
    }
}
