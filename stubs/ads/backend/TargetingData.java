// Stand-in for the Google Mobile Ads SDK internal targeting data; an empty type.
package ads.backend;

public class TargetingData {
}
