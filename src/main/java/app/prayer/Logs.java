package app.prayer;

import android.util.Log;

/**
 * Writes the app's log lines under one tag.
 */
public abstract class Logs {
    private static final String TAG = "RamadanTimes";

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logWarning(String message) {
        Log.w(TAG, message);
    }
}
