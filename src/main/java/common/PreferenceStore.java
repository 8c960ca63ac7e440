/*
 * Wraps the default SharedPreferences to read and write string values by key.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String values kept in the default SharedPreferences, shared with PrayerPrefs.
 */
public class PreferenceStore {
    private SharedPreferences prefs;

    public PreferenceStore(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        // commit saves to disk before returning, so this call blocks its thread until the write is
        // done.
        prefs.edit().putString(key, value).commit();
    }
}
