// Stand-in for the Google Mobile Ads SDK internal flag set that ads.loader.AdLoader reads; with no
// ad network the background-load flag is off.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class zf {
    public static final qf bb = new qf(Boolean.FALSE);

    public static void a(Context context) {
    }
}
