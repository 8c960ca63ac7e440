/*
 * Receives alarm broadcasts and tells them apart by the int extra checking. With 1 it reads
 * today's evening time from twelve monthly string-array resources, schedules the next alarm by
 * comparing that time with the time of day at GMT+3, and posts a notification that opens Main.
 * With 2 it advances a day counter kept in preferences and posts that day's summary, resetting
 * after day 27. onReceive must fill the month tables, alarmManager and alarmPendingIntent before
 * scheduleNextAlarm runs, since that method reads only these fields. Any other value, or no
 * extras, only creates the notification channel.
 */
package com.zenlator.RamadanTimes;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import common.PreferenceStore;

public class MyBroadCastReceiver extends BroadcastReceiver {

    private int notificationNumber;
    private Intent alarmIntent;
    private PendingIntent alarmPendingIntent;
    private AlarmManager alarmManager;
    private PreferenceStore prefs;
    /**
     * One array per month, indexed by day of month, holding times as hh:mm:ss text without AM or
     * PM; scheduleNextAlarm appends PM.
     */
    private String[] januaryTimes;
    private String[] februaryTimes;
    private String[] marchTimes;
    private String[] aprilTimes;
    private String[] mayTimes;
    private String[] juneTimes;
    private String[] julyTimes;
    private String[] augustTimes;
    private String[] septemberTimes;
    private String[] octoberTimes;
    private String[] novemberTimes;
    private String[] decemberTimes;
    private int checker;
    private String currentTime;
    private int year;
    private int monthIndex;
    private int dayOfMonth;
    private long nextAlarmTime;
    private String[] summaries;
    /**
     * Parses both the GMT+3 clock string and the table time onto the same reference date, so their
     * difference is a time-of-day gap.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a", Locale.US);
    private Date nowTime;
    private Date taraweehTime;
    private long timeUntilNext;
    private Bundle extras;

    private void createChannel(Context context) {
        // Called on every broadcast; creating a channel whose id already exists does not reset its
        // importance or sound.
        NotificationChannel channel = new NotificationChannel(
                "ramadan_times",
                "Ramadan_Times",
                NotificationManager.IMPORTANCE_HIGH
        );
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    private int incrementNotifyCount(Context c) {
        prefs = new PreferenceStore(c);
        // The counter is stored as text: "3" returns 3 and stores "4", while an unparsable value
        // counts as 1 and stores "2".
        String notify = prefs.getString("notification_notify", "1");
        try {
            notificationNumber = Integer.parseInt(notify);
        } catch (Exception e) {
            notificationNumber = 1;
        }
        prefs.putString("notification_notify", String.valueOf(notificationNumber + 1));

        return notificationNumber;
    }

    public static void showTaraweehNotification(Context context, String title, String body, int notificationId) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent notificationIntent = new Intent(context, Main.class);
        notificationIntent.putExtra("tabOpening", 1);
        // notificationId serves as the PendingIntent request code, so different ids give separate
        // pending intents; the notification itself is posted under id 1.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                notificationId,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        NotificationCompat.Builder notifItem = new NotificationCompat.Builder(context, "ramadan_times");
        notifItem.setSmallIcon(R.drawable.ic_launcher)
                .setTicker("Its Taraweeh Time In Makkah")
                .setSound(soundUri)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(body);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Without the POST_NOTIFICATIONS permission granted, the method returns silently and
        // nothing is shown.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED){
            return;
        }
        // The fixed id 1 means each new alert replaces the previous one still on screen.
        notificationManagerCompat.notify(
                1,
                notifItem.build()
        );
    }

    private void showSummaryNotification(Context context, String title, String body, int notificationId) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent notificationIntent = new Intent(context, WebViewActivitySummary.class);
        // notificationNumber was set by incrementNotifyCount just before this call in onReceive,
        // so day 3 opens taraweeh_3.html.
        notificationIntent.putExtra("file_name",  "taraweeh_" + notificationNumber + ".html");
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                notificationId,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        NotificationCompat.Builder notifItem = new NotificationCompat.Builder(context, "ramadan_times");
        notifItem.setSmallIcon(R.drawable.ic_launcher)
                .setTicker("Summary")
                .setSound(soundUri)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(body);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED){
            return;
        }
        // Posted under id 2, separate from the alert above, so both can show at once.
        notificationManagerCompat.notify(
                2,
                notifItem.build()
        );
    }

    public void scheduleNextAlarm() {
        Calendar calendar = Calendar.getInstance();

        // The date uses the device's default time zone, while the clock comparison below uses
        // GMT+3.
        year = calendar.get(Calendar.YEAR);
        monthIndex = calendar.get(Calendar.MONTH);

        // Calendar days start at 1 and serve directly as the array index, so index 0 is read only
        // after a rollover.
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        try {
            if (monthIndex == 0) {
                currentTime = januaryTimes[dayOfMonth];
            } else if (monthIndex == 1) {
                currentTime = februaryTimes[dayOfMonth];
            } else if (monthIndex == 2) {
                currentTime = marchTimes[dayOfMonth];
            } else if (monthIndex == 3) {
                currentTime = aprilTimes[dayOfMonth];
            } else if (monthIndex == 4) {
                currentTime = mayTimes[dayOfMonth];
            } else if (monthIndex == 5) {
                currentTime = juneTimes[dayOfMonth];
            } else if (monthIndex == 6) {
                currentTime = julyTimes[dayOfMonth];
            } else if (monthIndex == 7) {
                currentTime = augustTimes[dayOfMonth];
            } else if (monthIndex == 8) {
                currentTime = septemberTimes[dayOfMonth];
            } else if (monthIndex == 9) {
                currentTime = octoberTimes[dayOfMonth];
            } else if (monthIndex == 10) {
                currentTime = novemberTimes[dayOfMonth];
            } else if (monthIndex == 11) {
                currentTime = decemberTimes[dayOfMonth];
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // An index past the end of the month's array moves to entry 0 of the next month,
            // wrapping from December (11) to January (0); day 31 in an array of 31 entries is one
            // such overflow.
            monthIndex = ++monthIndex > 11 ? 0 : monthIndex;
            dayOfMonth = 0;
            if (monthIndex == 0) {
                currentTime = januaryTimes[0];
            } else if (monthIndex == 1) {
                currentTime = februaryTimes[0];
            } else if (monthIndex == 2) {
                currentTime = marchTimes[0];
            } else if (monthIndex == 3) {
                currentTime = aprilTimes[0];
            } else if (monthIndex == 4) {
                currentTime = mayTimes[0];
            } else if (monthIndex == 5) {
                currentTime = juneTimes[0];
            } else if (monthIndex == 6) {
                currentTime = julyTimes[0];
            } else if (monthIndex == 7) {
                currentTime = augustTimes[0];
            } else if (monthIndex == 8) {
                currentTime = septemberTimes[0];
            } else if (monthIndex == 9) {
                currentTime = octoberTimes[0];
            } else if (monthIndex == 10) {
                currentTime = novemberTimes[0];
            } else if (monthIndex == 11) {
                currentTime = decemberTimes[0];
            }
        }

        // The time of day is taken at GMT+3, and now holds the current epoch millis to which the
        // computed gap is added.
        Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
        long now = currentCalendar.getTimeInMillis();
        int hour = currentCalendar.get(Calendar.HOUR);
        int min = currentCalendar.get(Calendar.MINUTE);
        int sec = currentCalendar.get(Calendar.SECOND);
        int amORpm = currentCalendar.get(Calendar.AM_PM);
        // HOUR runs 0 to 11 and the fields are not zero-padded, so 20:05:09 becomes "8:5:9 PM",
        // which timeFormat still parses.
        String currentTimeMakkah = hour + ":" + min + ":" + sec + " " +
                (amORpm == Calendar.AM ? "AM" : "PM");

        try {
            nowTime = timeFormat.parse(currentTimeMakkah);
            // Every table time is read as a PM time.
            taraweehTime = timeFormat.parse(currentTime + " PM");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A target already passed or reached today moves forward by 86400000 ms, which is 24 h.
        // For now 9:00:00 PM and a target of 8:30:00 PM, that gives 84,600,000 ms.
        if (nowTime.before(taraweehTime)) {
            timeUntilNext = taraweehTime.getTime() - nowTime.getTime();
        } else {
            timeUntilNext = taraweehTime.getTime() + 86400000 - nowTime.getTime();
        }

        // For now at 7:00:00 PM and a target of 8:30:00 PM, the gap is 5,400,000 ms, so the alarm
        // is set 90 minutes ahead.
        nextAlarmTime = now + timeUntilNext;
        // RTC_WAKEUP wakes the device at the wall-clock time; set is not exact on newer platform
        // levels, so delivery may be deferred.
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, alarmPendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Summary texts, one per day; day n reads index n - 1.
        summaries = context.getResources().getStringArray(R.array.summaries);

        extras = intent.getExtras();
        // Missing extras or a missing checking key give 0, which no switch case handles.
        checker = extras != null
                && extras.containsKey("checking") ?
                extras.getInt("checking") :
                0;

        alarmIntent = new Intent(context, MyBroadCastReceiver.class);
        // The rescheduled alarm carries checking=1, so every taraweeh alarm schedules the next
        // one. Request code 0 with FLAG_UPDATE_CURRENT keeps any earlier pending alarm; only the
        // taraweeh case replaces it.
        alarmIntent.putExtra("checking", 1);
        alarmPendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // All twelve tables load on every broadcast, whichever case follows, because
        // scheduleNextAlarm reads them.
        januaryTimes = context.getResources().getStringArray(R.array.january);
        februaryTimes = context.getResources().getStringArray(R.array.february);
        marchTimes = context.getResources().getStringArray(R.array.march);
        aprilTimes = context.getResources().getStringArray(R.array.april);
        mayTimes = context.getResources().getStringArray(R.array.may);
        juneTimes = context.getResources().getStringArray(R.array.june);
        julyTimes = context.getResources().getStringArray(R.array.july);
        augustTimes = context.getResources().getStringArray(R.array.august);
        septemberTimes = context.getResources().getStringArray(R.array.september);
        octoberTimes = context.getResources().getStringArray(R.array.october);
        novemberTimes = context.getResources().getStringArray(R.array.november);
        decemberTimes = context.getResources().getStringArray(R.array.december);

        createChannel(context);
        switch (checker) {
            case 1:
                // The next alarm is scheduled before the notification is posted, so it is set even
                // when posting is skipped for lack of permission.
                scheduleNextAlarm();
                showTaraweehNotification(
                        context,
                        "Summary ",
                        "Its Taraweeh Time In Makkah",
                        1
                );
                break;
            case 2:
                // The returned value is today's day number; the stored counter is already one
                // higher.
                int dayOfRamadan = incrementNotifyCount(context);
                showSummaryNotification(
                        context,
                        "Summary",
                        "Day:" + dayOfRamadan + "-" + summaries[dayOfRamadan - 1],
                        2
                );
                // After day 27 the counter resets to 1 and the alarm NotificationCreator.start set
                // (request code 2) is cancelled.
                if (dayOfRamadan == 27) {
                    prefs.putString("notification_notify", "1");
                    // The cancel intent carries no extras, and extras are not compared when
                    // matching pending intents, so it matches the broadcast registered with
                    // request code 2.
                    alarmManager.cancel(PendingIntent.getBroadcast(context, 2, new Intent(context, MyBroadCastReceiver.class),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
                break;
        }

    }
}
