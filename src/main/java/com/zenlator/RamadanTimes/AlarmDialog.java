/*
 * Shows an alarm's message in a dialog, starts the named sound, and stops it once the dialog
 * closes, whether by the button or otherwise: the dismiss listener calls dismissAdhan, which sends
 * the dismiss action to BackgroundService and finishes.
 */
package com.zenlator.RamadanTimes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.prayeralarm.PrayerAlarms;
import zenlator.ramdan.services.BackgroundService;

/**
 * Opened by SalahRecevier when an alarm fires while the app is on screen. It shows the alarm
 * message and plays the "filename" sound through BackgroundService; dismissing stops it.
 */
public class AlarmDialog extends Activity {

    /**
     * Finishing after the stop request keeps this otherwise empty activity from staying on screen.
     */
    private void dismissAdhan() {
        Intent serviceDismiss = new Intent(this, BackgroundService.class);
        serviceDismiss.setAction("com.zenlator.RamadanTimes.ACTION_DISMISS");
        startService(serviceDismiss);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Missing extras become empty strings: the dialog still shows, but no sound starts.
        String fileName = extras != null ? extras.getString("filename", "") : "";
        String message = extras != null ? extras.getString("message", "") : "";

        AlertDialog.Builder builder = new AlertDialog.Builder(AlarmDialog.this);
        builder.setTitle(R.string.app_name).setMessage(message).setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dismiss listener, not this button, does the stopping.
                dialog.dismiss();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                dismissAdhan();
            }
        });
        builder.create().show();

        // An empty name skips playback.
        if (!fileName.isEmpty()) {
            PrayerAlarms.startAudioService(this, fileName);
        }
    }
}
