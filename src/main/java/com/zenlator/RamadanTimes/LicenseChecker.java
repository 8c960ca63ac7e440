/*
 * Exposes an activity's license state next to a PremiumState built on it; start, pause and destroy
 * do nothing and isLicensed answers false.
 */
package com.zenlator.RamadanTimes;

import android.app.Activity;
import android.content.Context;

import app.prayer.PrayerUtils;
import common.PremiumState;

public class LicenseChecker {
    public final String publicKey = "YOUR_LICENSE_PUBLIC_KEY";
    private final String deviceIdentifier = PrayerUtils.getUpgradeId();
    private Context context;
    private PremiumState licenseManager;

    public LicenseChecker(Activity context) {
        this.context = context;
        licenseManager = new PremiumState(context);
    }

    public void start() {
    }

    public void pause() {
    }

    void destroy() {
    }

    /**
     * Always false, so callers never promote a user to premium through this check.
     */
    public boolean isLicensed() {
        return false;
    }
}
