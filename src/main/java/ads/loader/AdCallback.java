package ads.loader;

import com.google.android.gms.ads.LoadAdError;

/**
 * Receives the answer to AdLoader.load.
 */
public abstract class AdCallback {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
