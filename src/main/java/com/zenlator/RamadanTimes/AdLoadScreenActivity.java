/*
 * Shows a loading layout while AdLoader requests an interstitial for the ad unit id kept in the
 * string resources, with default targeting.
 */
package com.zenlator.RamadanTimes;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.LoadAdError;

import ads.api.AdSpec;
import ads.api.AdTargeting;
import ads.loader.AdCallback;
import ads.loader.AdLoader;

/**
 * Loading screen that Main starts for an interstitial ad. It closes when the load answers.
 */
public class AdLoadScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_load_screen);

        AdLoader.load(this, new AdSpec(getString(R.string.interstitial_ad_unit_id)), new AdTargeting(), new AdCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed load ends this screen, so the user is not left on the loading layout.
                finish();
            }
        });
    }
}
