// Stand-in for the Google Mobile Ads SDK video controller
// (com.google.android.gms.ads.VideoController) that nativead.NativeAdBase names; an empty type.
package com.google.android.gms.ads;

public class VideoController {
}
