package calculation;

/**
 * The alternative location and its Fajr/Isha settings, used for days on which the user's own
 * location has no sunset or no Fajr/Isha (high latitudes). highLatMethod picks the fallback, as
 * SolarCalculator describes.
 */
public class CalcSettings {
    public double latitude;
    public double longitude;
    public int highLatMethod;
    public double timeZone;
    public double fajrAngle;
    public double ishaAngle;
    public boolean ishaByOffset;
    public double ishaMinutes;

    public CalcSettings(double latitude, double longitude, int highLatMethod, double timeZone,
                        double fajrAngle, double ishaAngle, boolean ishaByOffset, double ishaMinutes) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.highLatMethod = highLatMethod;
        this.timeZone = timeZone;
        this.fajrAngle = fajrAngle;
        this.ishaAngle = ishaAngle;
        this.ishaByOffset = ishaByOffset;
        this.ishaMinutes = ishaMinutes;
    }
}
