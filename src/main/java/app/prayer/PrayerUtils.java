package app.prayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import com.zenlator.RamadanTimes.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import arc.ArcParams;
import ramadan.settings.PrayerPrefs;

/**
 * Helpers shared by the screens, the widget and the alarms. Prayer codes 1..7 stand for the
 * PrayerTimes slots 0..6 (Fajr, sunrise, noon, Asr with shadow factor 1, Asr with factor 2,
 * Maghrib, Isha). Alarm indexes are 0 tahajjud, 1 fajar, 2 maghrib.
 */
public class PrayerUtils {

    public static String defaultLanguage = "en";
    public static String languageCode = "en";

    /**
     * Key (raw sound name) and title of each entry of the alarm_list_0..7 preferences, in the
     * order P_Alarm.alarmListIndex reads them back.
     */
    private static final String[][] adhanOptions = new String[][] {
            {"", "No alarm"},
            {"beep", "Beep"},
            {"alaqsa", "Al-Aqsa"},
            {"mishari_alafasy", "Mishary Alafasy"},
            {"istanbul", "Istanbul"},
            {"masjid_e_nabwi", "Masjid an-Nabawi"},
            {"syria", "Syria"},
            {"makkah", "Makkah"}
    };

    /**
     * Colour of each prayer code 1..7 on the clock's arcs and markers.
     */
    private static final int[] codeColors = new int[] {
            0xFF3F51B5, // Fajr
            0xFFFFC107, // sunrise
            0xFFFF9800, // noon
            0xFF8BC34A, // Asr, factor 1
            0xFF4CAF50, // Asr, factor 2
            0xFFE91E63, // Maghrib
            0xFF673AB7  // Isha
    };

    private Context context;

    public PrayerUtils(Context context) {
        this.context = context;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True while ads and offers may show; false once premium or "remove ads" applies.
     */
    public static Boolean isAdsEnabled() {
        return AppInitializer.adsEnabled;
    }

    public static void setAdsEnabled(boolean enabled) {
        AppInitializer.adsEnabled = enabled;
    }

    /**
     * The device's offset from UTC in hours at this moment, daylight saving included.
     */
    public static float getTimeZoneOffsetHours() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }

    /**
     * Today's date at the H.MM time, e.g. 5.07 gives 05:07.
     */
    public static Date toDate(double time) {
        int hours = (int) time;
        int minutes = (int) Math.round((time - hours) * 100);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static int getColorForCode(int code) {
        return code >= 1 && code <= 7 ? codeColors[code - 1] : Color.GRAY;
    }

    public static String getTextForCode(Context context, int code) {
        String[] names = context.getResources().getStringArray(R.array.prayer_names);
        return code >= 1 && code <= names.length ? names[code - 1] : "";
    }

    public static String getPrayerName(Context context, int alarmIndex) {
        switch (alarmIndex) {
            case 0:
                return context.getString(R.string.tahajjud);
            case 1:
                return context.getString(R.string.fajar);
            case 2:
                return context.getString(R.string.maghrib);
            default:
                return "";
        }
    }

    /**
     * {key, title} of the adhan at position 0..7.
     */
    public static String[] getAdhanOption(int position) {
        return adhanOptions[position];
    }

    public static boolean hasGpsFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isAmazonKindle() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A wedge on the 12-hour clock face from startTime to endTime (H.MM): 30 degrees per hour,
     * counted from 12 o'clock, which is -90 in ArcView's angles. The radius is half of size.
     */
    public static ArcParams computeArcParams(double startTime, double endTime, int size, int color) {
        double start = toHours(startTime);
        double end = toHours(endTime);
        float startAngle = (float) ((start % 12) * 30 - 90);
        float sweepAngle = (float) ((end - start) * 30);
        if (sweepAngle < 0) {
            sweepAngle += 360;
        }
        return new ArcParams(size / 2, startAngle, sweepAngle, color);
    }

    /**
     * No licence key is made here.
     */
    public static String getUpgradeId() {
        return "";
    }

    public static String getKeyString() {
        return "";
    }

    public void showDialog(String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Code of the latest time that has passed today, or 7 (last night's Isha) before the first.
     */
    public int getPrayerIndex(PrayerTimes prayerTimes) {
        Calendar now = Calendar.getInstance();
        double current = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 100.0;
        int code = 7;
        double latest = -1;
        for (int i = 0; i < 7; i++) {
            double time = Math.abs(prayerTimes.times[i]);
            if (time <= current && time >= latest) {
                latest = time;
                code = i + 1;
            }
        }
        return code;
    }

    /**
     * The code that follows, 7 wrapping to 1.
     */
    public int nextPrayerCode(int code) {
        return code % 7 + 1;
    }

    /**
     * An Asr code (4 or 5) becomes the one of the user's Asr method: 5 (shadow factor 2) for a
     * stored "2", otherwise 4. Other codes are returned unchanged.
     */
    public int mapJuristicSetting(int code) {
        if (code != 4 && code != 5) {
            return code;
        }
        return new PrayerPrefs(context).getStringPrefOr("user_asr_method", "1").equals("2") ? 5 : 4;
    }

    /**
     * Angles and Isha mode of the methods in R.array.calc_methods_ids. use_isha_angle "1" takes
     * isha_angle, "2" takes isha_minutes after Maghrib (stored as "calculated_by").
     */
    public HashMap<String, String> getCalculationParams(int method) {
        String fajarAngle, ishaAngle, useIshaAngle = "1", ishaMinutes = "90";
        switch (method) {
            case 2: // Islamic Society of North America
                fajarAngle = "15";
                ishaAngle = "15";
                break;
            case 3: // Umm al-Qura, Makkah
                fajarAngle = "18.5";
                ishaAngle = "0";
                useIshaAngle = "2";
                break;
            case 4: // Muslim World League
                fajarAngle = "18";
                ishaAngle = "17";
                break;
            case 5: // Egyptian General Authority of Survey
                fajarAngle = "19.5";
                ishaAngle = "17.5";
                break;
            default: // 1, University of Islamic Sciences, Karachi
                fajarAngle = "18";
                ishaAngle = "18";
                break;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fajar_angle", fajarAngle);
        params.put("isha_angle", ishaAngle);
        params.put("use_isha_angle", useIshaAngle);
        params.put("isha_minutes", ishaMinutes);
        return params;
    }

    /**
     * Index of the latest alarm time (tahajjud, fajar, maghrib) already passed, or 2 (last
     * night's maghrib) when none has.
     */
    public int currentIndex(long[] alarmTimes) {
        long now = System.currentTimeMillis();
        int index = 2;
        long latest = Long.MIN_VALUE;
        for (int i = 0; i < alarmTimes.length; i++) {
            if (alarmTimes[i] <= now && alarmTimes[i] >= latest) {
                latest = alarmTimes[i];
                index = i;
            }
        }
        return index;
    }

    private static double toHours(double time) {
        int hours = (int) time;
        return hours + (time - hours) * 100 / 60;
    }
}
