// Stand-in for the Google Mobile Ads SDK manager that ads.loader.AdLoader.getAdInfo() asks; there
// is no ad network here, so it has no info.
package ads.backend;

public class AdManager {
    public String getInfo() {
        return "";
    }
}
