package common;

/**
 * Whether the app's main screen is in front. Main calls resumed() in onResume and stopped() in
 * onStop; an alarm then opens AlarmDialog instead of posting a notification.
 */
public class ScreenState {
    private static boolean onScreen = false;

    public static void resumed() {
        onScreen = true;
    }

    public static void stopped() {
        onScreen = false;
    }

    public static boolean shouldShowAlarmDialog() {
        return onScreen;
    }
}
