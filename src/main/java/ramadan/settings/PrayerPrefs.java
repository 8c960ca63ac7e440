/*
 * Wraps the app's default SharedPreferences with typed getters and setters for prayer time
 * settings, alarm offsets, location and media status. Every setter goes through one shared Editor
 * and commits synchronously, so each write is stored before the call returns.
 * applyCalculationSettings and saveRamadanLocation fill groups of related keys, taking calculation
 * parameters from PrayerUtils or choosing a method from the country part of an address.
 */
package ramadan.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.prayer.JsonDataManager;
import app.prayer.PrayerUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class PrayerPrefs {

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor edit;
    private final JsonDataManager mJsonDataManager;
    /**
     * Static and not final, so the key is shared by every instance.
     */
    private static String mediaPlayingKey = "is_media_playing";
    private static String mediaSyncedKey = "media_synced";

    public PrayerPrefs(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.edit = prefs.edit();
        this.mJsonDataManager = new JsonDataManager(context);
    }

    private int getIntPref(String key, int def) {
        return prefs.getInt(key, def);
    }

    /**
     * Writes default settings into one of two sets of keys; a null argument throws on unboxing.
     */
    public void applyCalculationSettings(Boolean useAlternativeSettings) {

        PrayerUtils mPrayerUtils = new PrayerUtils(
                context);

        if (useAlternativeSettings) {

            // set default alternative location prayer setting
            setStringPref(PrefKeys.alternativeLongitudeKey, "39.82611");
            setStringPref(PrefKeys.alternativeLatitudeKey, "21.42667");
            setStringPref("alternative_user_city", "Makkah, SA");

            // set default alternative timezone settings
            setStringPref("alternative_time_zone", "-2");

            // set default alternative calculation method
            setStringPref("alternative_user_calculation_methods", "4");

            // apply the parameters of that calculation method
            HashMap<String, String> tempMethods = mPrayerUtils
                    .getCalculationParams(4);

            // Method 4 parameters go under the alternative keys: use_isha_angle is stored as
            // calculated_by and isha_minutes as the maghrib offset.
            setStringPref(PrefKeys.alternativeIshaAngleKey,
                    tempMethods.get("isha_angle"));
            setStringPref(PrefKeys.alternativeFajarAngleKey,
                    tempMethods.get("fajar_angle"));
            setStringPref("alternative_custom_calculated_by",
                    tempMethods.get("use_isha_angle"));
            setStringPref(PrefKeys.alternativeMagribOffsetKey,
                    tempMethods.get("isha_minutes"));

        } else {

            // set default timezone settings
            setStringPref("user_timezone", "-100");

            // set default calculation method
            setStringPref("user_calculation_methods", "1");

            // Here the custom keys get fixed values and the method 1 parameters below go under the
            // plain keys, whereas the alternative branch writes method parameters into its custom
            // keys.
            setStringPref("custom_isha_angle", "18");
            setStringPref("custom_fajar_angle", "18");
            setStringPref("custom_calculated_by", "1");
            setStringPref("custom_magrib_offset", "90");

            // apply the parameters of that calculation method
            HashMap<String, String> tempMethods = mPrayerUtils
                    .getCalculationParams(1);

            setStringPref("isha_angle", tempMethods.get("isha_angle"));
            setStringPref("fajar_angle", tempMethods.get("fajar_angle"));
            setStringPref("calculated_by", tempMethods.get("use_isha_angle"));
            setStringPref("magrib_offset", tempMethods.get("isha_minutes"));
        }

    }

    /**
     * Each entry falls back to 0 when its stored value is missing or not an integer.
     */
    public int[] getAlarmOffsets() {
        int[] offsets = new int[3];
        offsets[0] = getAlarmOffset("tahajjud"); // tahajjud
        offsets[1] = getAlarmOffset("fajar"); // fajar
        offsets[2] = getAlarmOffset("maghrib"); // maghrib

        return offsets;
    }

    public int getAlarmOffset(String prayer) {
        int val = 0;
        // The key is the prayer name plus _alarm_offset, so fajar reads fajar_alarm_offset; a
        // value such as abc fails parsing and the method returns 0.
        String preStr = getStringPrefOr(prayer + "_alarm_offset", "0");
        try {
            val = Integer.parseInt(preStr);
        } catch (Exception e) {
        }
        return val;
    }

    public Boolean getBooleanPref(String field) {
        return prefs.getBoolean(field, false);
    }

    public Boolean getBooleanPrefOr(String field, Boolean def) {
        return prefs.getBoolean(field, def);
    }

    /**
     * Seven values, each parsed from a string preference that defaults to 0; unlike
     * getAlarmOffset, a non-numeric stored value throws NumberFormatException.
     */
    public int[] getSalahAdjustments() {
        int[] salahAdjustments = new int[] {
                Integer.parseInt(
                        getStringPrefOr("salah_adjustment_fajr", "0")),
                Integer.parseInt(
                        getStringPrefOr("salah_adjustment_sunrise", "0")),
                Integer.parseInt(
                        getStringPrefOr("salah_adjustment_zuhr", "0")),
                Integer.parseInt(
                        getStringPrefOr("salah_adjustment_asr", "0")),
                Integer.parseInt(getStringPrefOr("salah_adjustment_asr", "0")),
                Integer.parseInt(
                        getStringPrefOr("salah_adjustment_maghrib", "0")),
                Integer.parseInt(getStringPrefOr("salah_adjustment_isha", "0"))
        };
        return salahAdjustments;
    }

    public String getStringPref(String field) {
        // Missing keys read as the empty string, which getTimeFormat and isMediaPlaying treat as
        // unset.
        return prefs.getString(field, "");
    }

    public String getStringPrefOr(String field, String def) {
        return prefs.getString(field, def);
    }

    public int getTimeFormat() {
        String tFormat = getStringPref("user_time_format");
        // Unset means format 1; any other stored text must be an integer or parseInt throws.
        if (tFormat.equals("")) {
            return 1;
        }
        return Integer.parseInt(tFormat);
    }

    public void setIntPref(String field, int ivalue) {
        edit.putInt(field, ivalue);
        // commit writes synchronously and its boolean result is ignored.
        edit.commit();
    }

    public void setBooleanPref(String field, Boolean value) {
        edit.putBoolean(field, value);
        edit.commit();
    }

    public void setStringPref(String field, String value) {
        edit.putString(field, value);
        edit.commit();
    }

    public void setDefaultLanguage() {
        setStringPref(PrefKeys.defaultLanguageKey, "en");
    }

    /**
     * Coordinates are stored as their String.valueOf text, and a null Double is stored as the text
     * null.
     */
    public void saveAlternativeLocation(Double lat, Double lng, String address) {
        setStringPref(PrefKeys.alternativeLatitudeKey,
                String.valueOf(lat));
        setStringPref(PrefKeys.alternativeLongitudeKey,
                String.valueOf(lng));
        setStringPref("alternative_user_city", address);
    }

    public String[] saveRamadanLocation(double lat, double lng, String address) {
        // This key receives the current time in milliseconds, marking when the location was saved.
        setStringPref(PrefKeys.userLocationKey,
                String.valueOf(new Date().getTime()));
        setStringPref("ramadan_user_latitude", String.valueOf(lat));
        setStringPref("ramadan_user_longitude", String.valueOf(lng));
        setStringPref("ramadan_user_city", address);

        // Default values:
        // If no matches are found use this methods
        String calculationMethod = String.valueOf(2);
        String asrMethod = String.valueOf(1);

        // Fields are split on commas; a null address throws here, after the coordinates and city
        // are already committed. With one field, the defaults 2 and 1 are saved and returned.
        String[] addressArr = address.split(",");
        if (addressArr == null || addressArr.length <= 1) {
            setStringPref("user_calculation_methods", calculationMethod);
            setStringPref("user_asr_method", asrMethod);
            return new String[] {
                    address, calculationMethod, asrMethod
            };
        }

        String[] hanafi = new String[] {
                "pk", "in", "bg"
        };
        String[] mwl = new String[] {
                "sa", "qa", "bh", "ae", "om", "lb", "tr", "jo"
        };
        String[] egypt = new String[] {
                "eg"
        };

        // The second field is the country code, trimmed and compared lowercased: Lahore, PK gives
        // pk, a hanafi code, so method 1 and asr 2; codes in no list keep 2 and 1.
        String countryCode = addressArr[1].trim();

        if (Arrays.asList(hanafi).contains(countryCode.toLowerCase())) {
            calculationMethod = String.valueOf(1);
            asrMethod = String.valueOf(2);
        } else if (Arrays.asList(mwl).contains(countryCode.toLowerCase())) {
            calculationMethod = String.valueOf(4);
            asrMethod = String.valueOf(1);
        } else if (Arrays.asList(egypt).contains(countryCode.toLowerCase())) {
            calculationMethod = String.valueOf(5);
            asrMethod = String.valueOf(1);
        }

        // a known country code in the third part overrides the second part
        if (addressArr.length > 2) {
            // Dubai, Dubai, AE has no match for the second field but ae matches mwl, giving method
            // 4 and asr 1; a non-matching third field leaves the second field's result.
            countryCode = addressArr[2].trim();
            if (Arrays.asList(hanafi).contains(countryCode.toLowerCase())) {
                calculationMethod = String.valueOf(1);
                asrMethod = String.valueOf(2);
            } else if (Arrays.asList(mwl).contains(countryCode.toLowerCase())) {
                calculationMethod = String.valueOf(4);
                asrMethod = String.valueOf(1);
            } else if (Arrays.asList(egypt).contains(countryCode.toLowerCase())) {
                calculationMethod = String.valueOf(5);
                asrMethod = String.valueOf(1);
            }
        }

        setStringPref("user_calculation_methods", calculationMethod);
        setStringPref("user_asr_method", asrMethod);

        // Returns the address, the method and the asr method in that order, both codes as strings.
        return new String[] {
                address, calculationMethod, asrMethod
        };
    }

    public Boolean isMediaPlaying() {
        String isPlaying = getStringPref(mediaPlayingKey);
        // Any non-empty status counts as playing; clearMediaPlaying stores the empty string to end
        // it.
        return isPlaying != null && !isPlaying.equalsIgnoreCase("");
    }

    public int getMaxId() {
        // Reads 0 until a value is stored, while resetMaxId stores 1620 rather than 0.
        return getIntPref("t_save_max_id", 0);
    }

    public void resetMaxId() {
        setIntPref("t_save_max_id", 1620);
    }

    public void setMaxId(int id) {
        setIntPref("t_save_max_id", id);
    }

    public void clearMediaPlaying() {
        setStringPref(mediaPlayingKey, "");
    }

    public void markMediaSynced() {
        // Stores the current epoch milliseconds as text.
        setStringPref(mediaSyncedKey, String.valueOf(System.currentTimeMillis()));
    }

    public void setMediaPlaying(String status) {
        setStringPref(mediaPlayingKey, status);
    }
}
