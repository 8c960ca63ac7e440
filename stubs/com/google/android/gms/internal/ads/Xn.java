// Stand-in for the Google Mobile Ads SDK interstitial loader behind ads.loader.AdLoader. There is no
// ad network here: b() answers the callback with onAdFailedToLoad on the main thread.
package com.google.android.gms.internal.ads;

import ads.api.AdSpec;
import ads.backend.TargetingData;
import ads.loader.AdCallback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;

public class Xn {
    public Xn(Context context, AdSpec spec, TargetingData data, String unit) {
    }

    public void b(final AdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError("No ad network"));
            }
        });
    }
}
