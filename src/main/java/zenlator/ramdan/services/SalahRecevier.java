/*
 * Handles alarm broadcasts. A prayer alarm either posts a notification or opens AlarmDialog,
 * depending on the screen state, then recomputes today's alarm times and schedules the next one. A
 * broadcast carrying "islamic_dates" posts a notification only if its time is within the past day
 * and the setting is on, then reschedules the Islamic dates. Extras are copied into static fields,
 * with defaults for missing keys.
 */
package zenlator.ramdan.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;

import com.zenlator.RamadanTimes.AlarmDialog;

import app.prayeralarm.PrayerAlarms;

import common.ScreenState;

import ramadan.settings.PrayerPrefs;

import java.util.ArrayList;
import java.util.Calendar;

public class SalahRecevier extends BroadcastReceiver {
    /**
     * These static fields are only overwritten when extras exist; a broadcast without extras
     * reuses values left by an earlier one in the same process.
     */
    private static String title = "";
    private static String fileName = "";
    private static String message = "";
    private static int intentCode ;
    private static int notificationId =100;
    private static long time;
    private static Calendar alarmCal;
    /**
     * Set only from extras, so with no extras it stays false and the prayer path runs.
     */
    private Boolean isIslamicDate = false;
    private static PrayerPrefs prayerPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        // Today's date is the base day for recomputing prayer alarms; scheduleNextAlarm moves a
        // passed slot to the next day.
        alarmCal = Calendar.getInstance();
        if (b != null) {
            if (b.containsKey("title"))
                title = b.getString("title");
            else
                title = "Namaz Alert";
            if (b.containsKey("filename"))
                fileName = b.getString("filename");
            else
                fileName = "";
            if (b.containsKey("message"))
                message = b.getString("message");
            else
                message = "";
            if (b.containsKey("intent_code"))
                intentCode = b.getInt("intent_code");
            else
                intentCode = 0;
            if(b.containsKey("time")){
                time = b.getLong("time");
            } else time = 0;
            isIslamicDate = b.containsKey("islamic_dates");
        }
        prayerPrefs = new PrayerPrefs(context);
        if (!isIslamicDate) {
            // A true shouldShowAlarmDialog opens AlarmDialog instead of posting a notification.
            int screenState = ScreenState.shouldShowAlarmDialog() ? 1 : 0;
            if (screenState == 0) {
                PrayerAlarms.showAlarmNotification(context, title, message, fileName, intentCode);
            } else {
                Intent dialog = new Intent(context, AlarmDialog.class);
                dialog.putExtra("filename", fileName);
                dialog.putExtra("message", message);
                // Receivers have no task of their own, so starting an activity from one needs
                // FLAG_ACTIVITY_NEW_TASK.
                dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialog);
            }
            int[] adjustments = prayerPrefs.getAlarmOffsets();
            Time currentDate = new Time();
            // Time.set takes day of month, month and year in that order, and both Time and
            // Calendar count months from 0, so the month passes over unchanged.
            currentDate.set(alarmCal.get(Calendar.DATE), alarmCal.get(Calendar.MONTH), alarmCal.get(Calendar.YEAR));
            // Reset All Alarms
           long[] newTimes= PrayerAlarms.computeAlarmTimes(context, adjustments, currentDate);
            PrayerAlarms.scheduleNextAlarm(context,newTimes );
        } else {
            /*isbelongToIslamicDates*/
            if(System.currentTimeMillis()-time <= 24 *60 *60 * 1000) {
              // Defaults to on when the preference was never set.
              Boolean isNotificationOn = prayerPrefs.getBooleanPrefOr("important_islamic_day_notifications" , true);
                if(isNotificationOn)
                PrayerAlarms.showNotification(context, title, message,notificationId);
            }
           // Runs whether or not a notification was shown, so the chain of Islamic-date alarms
           // continues.
           PrayerAlarms.scheduleIslamicDates(context);
        }
    }
}
