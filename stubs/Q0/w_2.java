// Stand-in for the Google Mobile Ads SDK video controller type that nativead.NativeAdBase names;
// an empty type.
package Q0;

public class w_2 {
}
