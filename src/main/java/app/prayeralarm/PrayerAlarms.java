/*
 * Computes the day's tahajjud, fajar and maghrib alarm times from stored location and calculation
 * preferences. It keeps one pending AlarmManager broadcast to SalahRecevier for whichever enabled
 * slot comes next, plus a separate broadcast for the next Islamic date from a Hijri table.
 * computeAlarmTimes reloads every preference into static fields through loadAndCalculate,
 * loadSettings and calculateTimes, and its result array feeds scheduleNextAlarm, which asks
 * findNextAlarmIndex for the slot, builds the message and schedules it. The static prefs field is
 * assigned only by loadAndCalculate and scheduleIslamicDates, so one of them must run before
 * findNextAlarmIndex or scheduleNextAlarm. Notification and audio helpers post on the
 * "ramadan_times" channel and start the playback service.
 */
package app.prayeralarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;

import androidx.core.app.NotificationCompat;

import com.zenlator.RamadanTimes.Main;
import com.zenlator.RamadanTimes.R;

import ramadan.settings.PrayerPrefs;
import ramadan.settings.PrefKeys;

import hijri.HijriDataSource;
import hijri.HijriDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.prayer.PrayerUtils;
import app.prayer.HijriCalendar;
import app.prayer.Logs;
import app.prayer.PrayerTimes;

import calculation.CalcParams;
import calculation.CalcSettings;
import calculation.PrayerCalculator;

import zenlator.ramdan.services.BackgroundService;
import zenlator.ramdan.services.SalahRecevier;

public class PrayerAlarms {
    /**
     * Read by isAdhanPlaying and stopAdhan; nothing in this class assigns it.
     */
    public static MediaPlayer alarmPlayer;
    /**
     * Calculation inputs kept between calls: loadAndCalculate fills the user's own values and
     * loadSettings the alternative ones, then calculateTimes reads them all. Each recompute
     * overwrites them, so they only reflect the latest call.
     */
    private static float maghribOffset;
    private static Boolean alternativeIshaByOffset;
    private static Boolean ishaByOffset;
    /**
     * Per-prayer adjustments from preferences, handed to the calculator; separate from the
     * adjustments argument of computeAlarmTimes, which shifts the three alarm slots afterwards.
     */
    private static int[] adjustments;
    private static int asrMethod;
    private static float ishaAngle;
    private static float fajarAngle;
    private static float alternativeMagribOffset;
    private static double longitude, latitude;
    private static float alternativeLatitude, alternativeLongitude, alternativeFajarAngle, alternativeIshaAngle;
    private static int highLatMethod;
    private static float alternativeTimeZone;

    private static PrayerPrefs prefs;


    /**
     * Returns the slot (0 tahajjud, 1 fajar, 2 maghrib) of the next enabled alarm, or -1 when none
     * is enabled. alarmTimes must come from computeAlarmTimes, and prefs must already be loaded.
     */
    public static int findNextAlarmIndex(Context context, long[] alarmTimes) {
        PrayerUtils utils = new PrayerUtils(context);
        int currentIdx = utils.currentIndex(alarmTimes);
        // A slot counts as enabled when its preference string is non-empty.
        Boolean[] enabledAlarms = new Boolean[3];
        String fajarAlarm = prefs.getStringPrefOr("alarm_fajar", "");
        String maghribAlarm = prefs.getStringPrefOr("alarm_maghrib", "");
        String tahajjudAlarm = prefs.getStringPrefOr("alarm_tahajjud", "");

        enabledAlarms[0] = !tahajjudAlarm.equalsIgnoreCase("");
        enabledAlarms[1] = !fajarAlarm.equalsIgnoreCase("");
        enabledAlarms[2] = !maghribAlarm.equalsIgnoreCase("");

        int result = -1;
        for (int i = 0; i < 3; i++) {
            if (result == -1) {
                // Walks the slots in order, wrapping at 3: with currentIdx 2, i = 1 checks slot
                // 0.
                int alarmIdx = (currentIdx + i) % 3;
                // With i = 0 the slot is compared with itself, so now >= t and now < t cannot both
                // hold and the scan only finds later slots. Example: currentIdx 1, now 12:00,
                // maghrib at 19:00 and enabled gives 2.
                if (enabledAlarms[alarmIdx] && System.currentTimeMillis() >= alarmTimes[currentIdx] && System.currentTimeMillis() < alarmTimes[alarmIdx]) {
                    result = alarmIdx;
                }
            }
        }
        // Nothing enabled is still ahead today, so take the lowest enabled index up to
        // currentIdx. scheduleNextAlarm may then move it to the next day.
        if (result == -1) {
            // Returns -1 here only if no slot up to currentIdx is enabled either.
            for (int j = 0; j <= currentIdx; j++) {
                if (result == -1 && enabledAlarms[j]) {
                    result = j;
                }
            }
        }
        return result;
    }

    /**
     * Returns millisecond times for slots 0..2 on today's date, each shifted by adjustments[slot]
     * minutes. A null time means now.
     */
    public static long[] computeAlarmTimes(Context context, int[] adjustments, Time time) {
        if (time == null) {
            time = new Time();
            time.setToNow();
        }

        // Must run before the preference read below, because it is what assigns prefs.
        PrayerTimes prayerTimes = loadAndCalculate(context, time);

        long[] alarmTimes = new long[3];

        // -100 marks "use the device offset"; any other value is added to it, so "1" with a device
        // offset of 5 gives 6.
        float timeZoneOffset = Float.parseFloat(prefs.getStringPref("user_timezone"));

        if ((timeZoneOffset == -100.0F)
        )
            timeZoneOffset = PrayerUtils.getTimeZoneOffsetHours();
        else
            timeZoneOffset = timeZoneOffset + PrayerUtils.getTimeZoneOffsetHours();

        if (timeZoneOffset == Integer.parseInt("-100")) {
            timeZoneOffset = Integer.parseInt("-100");
        }
        // Tahajjud and fajar start from the same calculated time, so only their adjustments tell
        // them apart.
        alarmTimes[1] = alarmTimes[0] = prayerTimeMillis(0, prayerTimes, timeZoneOffset); // tahajjud and fajar at index 0
        alarmTimes[2] = prayerTimeMillis(5, prayerTimes, timeZoneOffset); // maghrib at index 5

        // Example: adjustments {-90, 0, 0} puts tahajjud 90 minutes before fajar and leaves fajar
        // and maghrib as calculated.
        alarmTimes[0] = adjustedMillis(alarmTimes[0], adjustments[0], false);
        alarmTimes[1] = adjustedMillis(alarmTimes[1], adjustments[1], false);
        alarmTimes[2] = adjustedMillis(alarmTimes[2], adjustments[2], false);

        return alarmTimes;
    }

    /**
     * Reads the alternative calculation settings into the static fields. The two coordinates have
     * no default, so a missing or non-numeric value makes parsing throw.
     */
    private static void loadSettings() {
        alternativeLongitude = Float.parseFloat(prefs.getStringPref(PrefKeys.alternativeLongitudeKey));
        alternativeLatitude = Float.parseFloat(prefs.getStringPref(PrefKeys.alternativeLatitudeKey));

        // Uses the same "calculated_by" key as ishaByOffset in loadAndCalculate, so the two flags
        // always agree.
        alternativeIshaByOffset = (Integer.parseInt(prefs.getStringPrefOr("calculated_by", "1")) == 2);
        alternativeIshaAngle = Float.parseFloat(prefs.getStringPrefOr(PrefKeys.alternativeIshaAngleKey, "18"));
        alternativeFajarAngle = Float.parseFloat(prefs.getStringPrefOr(PrefKeys.alternativeFajarAngleKey, "18"));
        alternativeMagribOffset = Float.parseFloat(prefs.getStringPrefOr(PrefKeys.alternativeMagribOffsetKey, "90"));

        highLatMethod = Integer.parseInt(prefs.getStringPrefOr("high_latitudue_fajar_isha_method", "3"));
        alternativeTimeZone = Float.parseFloat(prefs.getStringPrefOr("alternative_time_zone", "-2"));
    }
    public static boolean isAdhanPlaying() {
        return alarmPlayer != null && alarmPlayer.isPlaying();
    }

    // Adds the minute offset, and one day when dayAfter is set, to the given time
    private static long adjustedMillis(double timeMillis, int adjMinutes, Boolean dayAfter) {
        // Example: 1,000,000 ms with -10 minutes and dayAfter true gives 1,000,000 - 600,000 +
        // 86,400,000 = 86,800,000.
        return (long) (Math.round(timeMillis * 10000D) / 10000D + adjMinutes * 60.0 * 1000.0 + (dayAfter ? 86400000 : 0));
    }

    // Splits an "hours.minutes" string into hour and minute
    private static int[] parseTimeParts(String time) {
        // The digits after the point are read as minutes, cut or padded to two: "5.3" gives 5:30,
        // "5.4567" gives 5:45, "5.0" gives 5:00.
        String[] parts = time.split("\\.");
        int hour = 0, minute = 0;
        // Without exactly one point the result stays {0, 0}.
        if (parts.length == 2) {
            parts[1] = parts[1].length() >= 2 ? parts[1].substring(0, 2) : parts[1];
            parts[1] = parts[1].length() == 1 ? parts[1] + "0" : parts[1];
            hour = Integer.valueOf(parts[0]);
            minute = Integer.valueOf(parts[1]);
        }
        return new int[]{hour, minute};
    }

    /**
     * Builds a broadcast intent with the same receiver and request code as scheduleOneTimeAlarm;
     * extras play no part in PendingIntent matching, so this finds and cancels that alarm.
     */
    public static void cancelAlarm(Context context, int alarmId) {

        Intent intents = new Intent(context, SalahRecevier.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId,
                intents,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

    }

    /**
     * Slot 0 always gets the plain message; the others mention the offset only when it is
     * non-zero.
     */
    private static String buildMessage(Context context, int alarmIdx, String prayerName, int offset) {
        String message = "";
        if (alarmIdx == 0) {
            message = String.format(context.getString(R.string.time_to_alarm), prayerName);
        } else if (offset == 0) {
            message = String.format(context.getString(R.string.time_to_alarm), prayerName);
        } else if (offset < 0) {
            // The offset is shown as a positive number: -15 is shown as 15 minutes before.
            message = String.format(context.getString(R.string.alarm_message_minutes_before), prayerName, offset * -1);
        } else {
            message = String.format(context.getString(R.string.alarm_message_minutes_after), prayerName, offset);
        }
        return message;
    }

    /**
     * Takes today's date from the device clock and sets hour and minute from times[index] rounded
     * to four decimals, seconds zero. The date stays today even when that time has passed;
     * scheduleNextAlarm adds the day.
     */
    private static long prayerTimeMillis(int index, PrayerTimes prayerTimes, float timeZoneOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.SECOND, 0);
        int[] parts = parseTimeParts(String.valueOf((Math.round(prayerTimes.times[index] * 10000D) / 10000D)));
        calendar.set(Calendar.HOUR_OF_DAY, parts[0]);
        calendar.set(Calendar.MINUTE, parts[1]);
        return calendar.getTimeInMillis();
    }

    /**
     * Builds the user's CalcParams, wrapping the alternative settings in CalcSettings, and runs
     * the calculator for the given time.
     */
    private static PrayerTimes calculateTimes(int[] adjustments, Time time) {
        double timeZoneOffset = Double.parseDouble(prefs.getStringPref("user_timezone"));

        if ((timeZoneOffset == -100.0)
        )
            timeZoneOffset = PrayerUtils.getTimeZoneOffsetHours();
        else
            timeZoneOffset = timeZoneOffset + PrayerUtils.getTimeZoneOffsetHours();

        if (timeZoneOffset == Integer.parseInt("-100")) {
            timeZoneOffset = PrayerUtils.getTimeZoneOffsetHours();
        }
        // The replacement is written back into the static field, where it stays until loadSettings
        // reads the preference again.
        if (alternativeTimeZone == Integer.parseInt("-100")) {
            alternativeTimeZone = PrayerUtils.getTimeZoneOffsetHours();
        }
        CalcSettings calcSettings = new CalcSettings(alternativeLatitude, alternativeLongitude, highLatMethod,
                alternativeTimeZone, alternativeFajarAngle, alternativeIshaAngle, alternativeIshaByOffset, alternativeMagribOffset);

        CalcParams calcParams = new CalcParams(latitude, longitude, timeZoneOffset, asrMethod,
                1, ishaByOffset, ishaAngle, fajarAngle, maghribOffset, calcSettings);
        PrayerCalculator calculator = new PrayerCalculator();

        return calculator.calculate(calcParams, time, adjustments);
    }

    /**
     * Gives the preference key prefix for a slot; any other index, including -1, gives "", so the
     * lookups become "_alarm_offset" and so on.
     */
    private static String prayerKey(Context context, int alarmIdx) {
        if (alarmIdx == 0) {
            return "tahajjud";
        } else if (alarmIdx == 1) {
            return "fajar";
        } else if (alarmIdx == 2) {
            return "maghrib";
        } else {
            return "";
        }
    }

    private static PrayerTimes loadAndCalculate(Context context, Time time) {
        // Reloads preferences on every call, so changed settings take effect the next time alarms
        // are computed.
        prefs = new PrayerPrefs(context);

        adjustments = prefs.getSalahAdjustments();
        // A stored "1" maps to 2 and any other number to 1.
        asrMethod = Integer.parseInt(prefs.getStringPref("user_asr_method")) == 1 ? 2 : 1;

        longitude = Double.parseDouble(prefs.getStringPref("ramadan_user_longitude"));
        latitude = Double.parseDouble(prefs.getStringPref("ramadan_user_latitude"));

        ishaByOffset = (Integer.parseInt(prefs.getStringPrefOr("calculated_by", "1")) == 2);
        ishaAngle = Float.parseFloat(prefs.getStringPrefOr("isha_angle", "18"));
        fajarAngle = Float.parseFloat(prefs.getStringPrefOr("fajar_angle", "18"));
        maghribOffset = Float.parseFloat(prefs.getStringPrefOr("magrib_offset", "90"));

        loadSettings();
        return calculateTimes(adjustments, time);
    }

    public static void startAudioService(Context context, String fileName) {

        Intent servicePlay = new Intent(context, BackgroundService.class);
        servicePlay.setAction("com.zenlator.RamadanTimes.ACTION_PLAY");
        servicePlay.putExtra("com.zenlator.RamadanTimes.EXTRA_FILE_NAME", fileName);

        // From Android 8 the service is started in the foreground, as a plain start from the
        // background throws. It must then call startForeground promptly, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(servicePlay);
        } else {
            context.startService(servicePlay);
        }
    }

    /**
     * Schedules a wake-up broadcast at local midnight of the given Gregorian date; month is
     * 1-based and converted to Calendar's 0-based month.
     */
    private static void scheduleIslamicAlarm(Context context, int day, int month, int year, String nameEn, String nameUr) {
        Intent intent = new Intent(context, SalahRecevier.class);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, 0, 0, 0);
        long timeInmillis = calendar.getTimeInMillis();
        intent.putExtra("title", nameEn);
        intent.putExtra("message", nameUr);
        intent.putExtra("time", timeInmillis);
        intent.putExtra("islamic_dates", true);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Fixed request code 100 keeps this apart from the prayer slots 0..2, and scheduling again
        // with it replaces the earlier Islamic-date alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Logs.logWarning("islamic Alarm Time " + new Date(timeInmillis));
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInmillis,
                pendingIntent);
    }


    /**
     * Posts the alarm notification that opens Main with isAlarmPlaying set. On Android 8 and later
     * the channel's settings govern sound and vibration, so the builder's sound and vibrate values
     * only take effect on older releases.
     */
    public static void showAlarmNotification(
            Context context, String title,
            String body, String fileName, int notificationID
    ) {

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        createChannel(mNotificationManager);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                context,
                "ramadan_times"
        );


        long when = System.currentTimeMillis();
        Intent intent = new Intent(context, Main.class);
        intent.putExtra("isAlarmPlaying", true);
        // notificationID only sets the request code of this PendingIntent; the notification itself
        // is posted with id 1.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT |
                PendingIntent.FLAG_IMMUTABLE);


        notificationBuilder
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(title)
                .setWhen(when)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(body);

        // An empty fileName leaves the default sound. Otherwise the sound is the raw resource with
        // that name, played on the alarm stream.
        if (!fileName.isEmpty()) {
            notificationBuilder.setSound(
                    Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + fileName),
                    AudioManager.STREAM_ALARM);
        }

        // Pattern: wait 1 s, vibrate 1 s, pause 1 s, vibrate 1 s, pause 1 s.
        notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

        Notification mNotification = notificationBuilder.build();

        mNotification.audioStreamType = AudioManager.STREAM_ALARM;
        // Every alarm notification uses id 1, so a new one replaces the one before.
        mNotificationManager.notify(1, mNotification);


    }


    /**
     * Schedules the first Hijri table entry, in list order, whose Gregorian date falls after now,
     * searching the previous, current and next Hijri year. If none qualifies, nothing is
     * scheduled.
     */
    public static void scheduleIslamicDates(Context context) {
        Calendar mainDate = Calendar.getInstance();
        HijriDataSource dataSource = new HijriDataSource();

        Boolean islamicDateFound = false;
        prefs = new PrayerPrefs(context);
        String adjustmentValue = prefs.getStringPref("hijri_calendar_days_adjustment");
        String adjustmentText = "0";
        // An empty or missing adjustment means 0 days; a non-numeric value makes parseInt throw.
        if (adjustmentValue != null && !adjustmentValue.equalsIgnoreCase("")) {
            adjustmentText = Integer.parseInt(adjustmentValue) + "";
        }

        int adjustmentDays = Integer.parseInt(adjustmentText);

        int hijriYear = HijriCalendar.getHijriYear(adjustmentDays);
        Calendar systemDateCal = Calendar.getInstance();

        // Checks the previous, current and next Hijri year
        for (int i = -1; i <= 1; i++) {
            ArrayList<HijriDate> allHijriDates = dataSource.getDates();
            for (HijriDate hijriDate : allHijriDates) {
                int date = hijriYear + i;

                double[] gregorianParts = HijriCalendar.hijriToGregorianParts(hijriDate.getDay(), hijriDate.getMonth(), date, adjustmentDays);
                // gregorianParts holds day, month and year at indexes 0, 1 and 2.
                mainDate.set((int) gregorianParts[2], (int) gregorianParts[1] - 1, (int) gregorianParts[0], 0, 0, 0);

                // mainDate is midnight while systemDateCal holds the current time, so an entry
                // falling on today is not after now and is passed over.
                islamicDateFound = mainDate.after(systemDateCal);
                if (islamicDateFound) {
                    scheduleIslamicAlarm(context, (int) gregorianParts[0], (int) gregorianParts[1], (int) gregorianParts[2], hijriDate.getName(), HijriCalendar.formatGregorian(gregorianParts));
                    // Returning here stops both loops after the first match, so only one
                    // Islamic-date alarm is pending.
                    return;
                }
            }
            if (islamicDateFound) {
                break;
            }
        }

    }

    /**
     * Sets a wall-clock wake-up broadcast carrying the title, message, sound file name and id for
     * SalahRecevier; alarmId is the request code, so scheduling the same id again replaces the
     * earlier alarm.
     */
    public static void scheduleOneTimeAlarm(Context context, long time, String title, String msg, String fileName, int alarmId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intents = new Intent(context, SalahRecevier.class);
        intents.putExtra("onetime", Boolean.TRUE);
        intents.putExtra("title", title);
        intents.putExtra("message", msg);
        intents.putExtra("filename", fileName);
        intents.putExtra("intent_code", alarmId);
        intents.putExtra("time", time);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intents,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }


    /**
     * Cancels slots 0..2, then schedules only the single next enabled slot, using that slot's
     * index as the request code.
     */
    public static void scheduleNextAlarm(Context context, long[] alarmTimes) {
        int currentIdx = new PrayerUtils(context).currentIndex(alarmTimes);
        // Also works from prefs loaded earlier; a result of -1 still runs the lookups below with
        // an empty prefix before the schedule step is skipped.
        int nextAlarmIdx = findNextAlarmIndex(context, alarmTimes);

        String prayerName = PrayerUtils.getPrayerName(context, nextAlarmIdx);

        String prefix = prayerKey(context, nextAlarmIdx);
        // The offset feeds only the message text; the time shift was already applied in
        // computeAlarmTimes. An unparsable value leaves it at 0.
        String offsetStr = prefs.getStringPrefOr(prefix + "_alarm_offset", "0");
        String alarmName = prefs.getStringPrefOr(prefix + "_alarm_list", "");
        Boolean isFullAdhan = prefs.getBooleanPref(prefix + "_alarm_full_azan");

        int offset = 0;
        try {
            offset = Integer.parseInt(offsetStr);
        } catch (Exception ignored) {
        }

        String msg = buildMessage(context, nextAlarmIdx, prayerName, offset);

        // Clears all three request codes first, so at most one prayer alarm stays pending.
        for (int i = 0; i < 3; i++) cancelAlarm(context, i);
        if (nextAlarmIdx != -1) {
            Calendar nextAlarmTime = Calendar.getInstance();
            // The reference time is the current slot's time, not the next slot's.
            nextAlarmTime.setTime(new Date(alarmTimes[currentIdx]));


            Calendar currentTime = Calendar.getInstance();

            Boolean nextDay = false;

            // Only a slot at or before currentIdx can belong to tomorrow. Example: currentIdx 2 at
            // 19:00, now 20:15 and next slot 0 gives nextDay, so alarmTimes[0] plus 86,400,000 ms
            // is scheduled.
            if (nextAlarmIdx <= currentIdx) {
                nextDay = currentTime.get(Calendar.HOUR_OF_DAY) > nextAlarmTime.get(Calendar.HOUR_OF_DAY) ||
                        (currentTime.get(Calendar.HOUR_OF_DAY) >= nextAlarmTime.get(Calendar.HOUR_OF_DAY) &&
                                currentTime.get(Calendar.MINUTE) >= nextAlarmTime.get(Calendar.MINUTE))
                ;
            }

            long offsetMillis = adjustedMillis(alarmTimes[nextAlarmIdx], 0, nextDay);


            Logs.logWarning("AlarmTime " + new Date(offsetMillis));
            // The full adhan uses the chosen sound name as stored; otherwise "_n" is appended to
            // it.
            scheduleOneTimeAlarm(context, offsetMillis, context.getString(R.string.alarm_title), msg, isFullAdhan ? alarmName : alarmName + "_n", nextAlarmIdx);
        }

    }

    /**
     * Creating a channel whose id already exists leaves the user's settings for it unchanged, so
     * calling this before each post is harmless.
     */
    private static void createChannel(NotificationManager manager) {
        NotificationChannel channel = new NotificationChannel(
                "ramadan_times",
                "Ramadan_Times",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Channel Description");
        channel.enableVibration(true);
        manager.createNotificationChannel(channel);
    }

    /**
     * Uses notification id 2, so it never replaces the alarm notification posted with id 1. It posts
     * on the "ramadan_times" channel, created first as showAlarmNotification does.
     */
    public static void showNotification(Context context, String title, String body, int notificationID) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, title, when);
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        createChannel(mNotificationManager);

        NotificationCompat.Builder b = new NotificationCompat.Builder(context, "ramadan_times");

        b.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(title)
                .setWhen(when)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(body);

        notification = b.build();
        notification.audioStreamType = AudioManager.STREAM_ALARM;
        // Adds the default sound and auto-cancel flags on top of what the builder produced.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(2, notification);

    }

    /**
     * Calls stop directly on alarmPlayer, so it must be set; isAdhanPlaying checks this first.
     */
    public static void stopAdhan(){
        alarmPlayer.stop();
    }

}
