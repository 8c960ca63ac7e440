/*
 * Read-side contract for native ad data, adding extras, a media view, an icon and two flags to
 * AdData.
 */
package nativead;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Map;

public interface NativeAdData extends AdData {
    Map getExtras();

    MediaView getMediaView();

    boolean hasOverrideImpressionRecording();

    boolean hasVideoContent();

    NativeAd.Image getIcon();
}
