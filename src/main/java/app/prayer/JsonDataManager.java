/*
 * Keeps a context and a PrayerUtils built from it, plus object and array cache fields that both
 * start null.
 */
package app.prayer;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDataManager {
    private Context context;
    private PrayerUtils settings;
    private JSONObject cachedObject = null;
    private JSONArray cachedArray = null;

    public JsonDataManager(Context context) {
        this.context = context;
        this.settings = new PrayerUtils(context);
    }
}
