package nativead;

import java.util.Map;

/**
 * Native ad fields exposed to callers. Here getExtras returns a Map, whereas NativeAdBase returns
 * a Bundle.
 */
public interface NativeAdData extends AdData {
    Map getExtras();

    com.google.android.gms.ads.nativead.c_2 getMediaView();

    boolean hasOverrideImpressionRecording();

    boolean hasVideoContent();

    T0.e_2 getIcon();
}
