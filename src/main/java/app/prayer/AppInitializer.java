/*
 * Builds the shared PrayerPrefs store from the context, then runs PrayerUtils.isNetworkConnected
 * with it; adsEnabled starts true.
 */
package app.prayer;

import android.content.Context;

import ramadan.settings.PrayerPrefs;

public abstract class AppInitializer {
    protected static Boolean adsEnabled = true;

    private static PrayerPrefs locationStore;

    public static void initialize(Context context) {
        locationStore = new PrayerPrefs(context);

        PrayerUtils.isNetworkConnected(context);
    }

}
