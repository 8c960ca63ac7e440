// Stand-in for the Google Mobile Ads SDK flag store: each flag answers its own default value.
package ads.backend;

import com.google.android.gms.internal.ads.qf;

public class AdSettings {
    private static final AdSettings instance = new AdSettings();

    public static AdSettings getInstance() {
        return instance;
    }

    public Object getValue(qf flag) {
        return flag.e();
    }
}
