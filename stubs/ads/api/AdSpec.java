// Stand-in for the Google Mobile Ads SDK interstitial request spec that ads.loader.AdLoader takes:
// it carries the ad unit id.
package ads.api;

public class AdSpec {
    public final String adUnitId;

    public AdSpec(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
