package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the user has premium (no ads), kept in its own SharedPreferences file. It starts false;
 * the screens set it only when the licence check passes.
 */
public class PremiumState {
    private static final String PREFS_NAME = "premium_state";
    private static final String KEY_PREMIUM = "is_premium";

    private SharedPreferences prefs;

    public PremiumState(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isPremium() {
        return prefs.getBoolean(KEY_PREMIUM, false);
    }

    public void setPremium(boolean premium) {
        prefs.edit().putBoolean(KEY_PREMIUM, premium).commit();
    }
}
