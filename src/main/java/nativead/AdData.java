package nativead;

/**
 * Base type of the native ad fields in NativeAdData.
 */
public interface AdData {
}
