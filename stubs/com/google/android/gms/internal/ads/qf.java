// Stand-in for a Google Mobile Ads SDK internal flag: it holds a fixed value and e() reads it.
package com.google.android.gms.internal.ads;

public class qf {
    private final Object value;

    public qf(Object value) {
        this.value = value;
    }

    public Object e() {
        return value;
    }
}
