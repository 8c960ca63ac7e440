// Stand-in for the Google Mobile Ads SDK native ad icon type that nativead.NativeAdData names;
// an empty type.
package T0;

public class e_2 {
}
