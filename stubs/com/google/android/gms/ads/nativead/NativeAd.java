// Stand-in for the Google Mobile Ads SDK native ad (com.google.android.gms.ads.nativead.NativeAd):
// only its image type, which nativead.NativeAdBase and NativeAdData name, as an empty type.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract static class Image {
    }
}
