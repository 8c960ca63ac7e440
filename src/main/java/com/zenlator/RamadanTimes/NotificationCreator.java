package com.zenlator.RamadanTimes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The daily summary alarm: MyBroadCastReceiver with checking=2 shows the day's taraweeh summary
 * and, after day 27, cancels this alarm through the static fields.
 */
public class NotificationCreator {
    public static AlarmManager alarmManager;
    public static PendingIntent alarmIntent;

    /**
     * Request code 2 keeps this alarm apart from the taraweeh alarm (request code 0), since
     * PendingIntent matching ignores extras. The first summary comes one day after the start.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyBroadCastReceiver.class);
        intent.putExtra("checking", 2);
        alarmIntent = PendingIntent.getBroadcast(
                context,
                2,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }
}
