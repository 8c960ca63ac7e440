// Stand-in for the Google Mobile Ads SDK native ad image type that nativead.NativeAdBase names;
// an empty type.
package T0;

public class d_2 {
}
