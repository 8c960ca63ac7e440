// Stand-in for the Google Mobile Ads SDK native media view
// (com.google.android.gms.ads.nativead.MediaView) that nativead.NativeAdData names; an empty type.
package com.google.android.gms.ads.nativead;

public class MediaView {
}
