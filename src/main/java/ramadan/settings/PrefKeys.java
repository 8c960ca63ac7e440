/*
 * Holds preference key names as public static non-final strings, so reassigning one changes the
 * key every reader uses; the class is abstract and has only these fields.
 */
package ramadan.settings;

public abstract class PrefKeys {

    public static String installedFirstTimeKey = "pdms_ramadan_installed_first_time";
    public static String defaultLanguageKey = "pdms_ramadan_default_language";
    /**
     * PrayerPrefs stores a save timestamp under this key, not coordinates.
     */
    public static String userLocationKey = "pdms_ramadan_user_location";
    public static String alternativeLongitudeKey = "alternative_salah_user_longitude";
    public static String alternativeLatitudeKey = "alternative_salah_user_latitude";
    public static String alternativeIshaAngleKey = "alternative_custom_isha_angle";
    public static String alternativeFajarAngleKey = "alternative_custom_fajar_angle";
    public static String alternativeMagribOffsetKey = "alternative_custom_magrib_offset";
}
