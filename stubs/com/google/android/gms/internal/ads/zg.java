// Stand-in for the Google Mobile Ads SDK internal flag set that ads.loader.AdLoader reads; with no
// ad network the background-load flag is off.
package com.google.android.gms.internal.ads;

public class zg {
    public static final qf j = new qf(Boolean.FALSE);
}
