// Stand-in for the Google Mobile Ads SDK request targeting that ads.loader.AdLoader converts with
// toData(); no targeting is kept.
package ads.api;

import ads.backend.TargetingData;

public class AdTargeting {
    public TargetingData toData() {
        return new TargetingData();
    }
}
