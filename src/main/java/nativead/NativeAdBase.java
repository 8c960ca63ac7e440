/*
 * Base holder for a native ad's assets and behaviour flags. Text, image, rating and view fields
 * are filled through final setters and read through final getters. Subclasses must implement
 * trackView and may override the no-op hooks (untrackView, handleClick, destroy) and the getters
 * that report playback time, duration, aspect ratio, click handling and the ad view. No method
 * validates or copies what it is given.
 */
package nativead;

import com.google.android.gms.ads.VideoController;

import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Map;

import com.google.android.gms.ads.nativead.NativeAd;

public abstract class NativeAdBase {
    private VideoController videoController;
    private Object customExtras;
    private float mediaContentAspectRatio;
    private boolean overrideImpressionRecording;
    private boolean overrideClickHandling;
    private String advertiser;
    private String body;
    private String callToAction;
    private String headline;
    private NativeAd.Image icon;
    private List images;
    /**
     * Created once here and never replaced, so getExtras always returns the same non-null Bundle,
     * which callers can add to.
     */
    private Bundle extras = new Bundle();
    private String price;
    private String store;
    /**
     * Boxed, so null can stand for a missing rating.
     */
    private Double starRating;
    private View mediaView;
    private boolean videoContent = false;
    private View adView;

    /**
     * Subclasses register the ad view here; the two maps separate views that should respond to
     * clicks from those that should not.
     */
    public abstract void trackView(View view, Map clickableViews, Map nonClickableViews);

    public void untrackView(View view) {
    }

    public final View getMediaView() {
        return this.mediaView;
    }

    public final void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public final VideoController getVideoController() {
        return this.videoController;
    }

    public final Object getCustomExtras() {
        return this.customExtras;
    }

    public final void setCustomExtras(Object customExtras) {
        this.customExtras = customExtras;
    }

    public final void setVideoController(VideoController videoController) {
        this.videoController = videoController;
    }

    /**
     * Overridable; the base field is never assigned here, so it returns null.
     */
    public View getAdView() {
        return this.adView;
    }

    public final String getAdvertiser() {
        return this.advertiser;
    }

    public final String getBody() {
        return this.body;
    }

    public final String getCallToAction() {
        return this.callToAction;
    }

    /**
     * Playback position and length default to 0; video-capable subclasses override them.
     */
    public float getCurrentTime() {
        return 0f;
    }

    public float getDuration() {
        return 0f;
    }

    public final Bundle getExtras() {
        return this.extras;
    }

    public final String getHeadline() {
        return this.headline;
    }

    public final NativeAd.Image getIcon() {
        return this.icon;
    }

    public final List getImages() {
        return this.images;
    }

    /**
     * Nothing here assigns the ratio, so it stays 0 unless a subclass overrides the getter.
     */
    public float getMediaContentAspectRatio() {
        return this.mediaContentAspectRatio;
    }

    public final boolean isVideoContent() {
        return this.videoContent;
    }

    public final boolean isOverrideImpressionRecording() {
        return this.overrideImpressionRecording;
    }

    public final String getPrice() {
        return this.price;
    }

    public final Double getStarRating() {
        return this.starRating;
    }

    public final String getStore() {
        return this.store;
    }

    public void handleClick(View view) {
    }

    /**
     * Likewise no setter exists for this flag, so the base answer is false.
     */
    public boolean isOverrideClickHandling() {
        return this.overrideClickHandling;
    }

    public void destroy() {
    }

    public final void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public final void setHeadline(String headline) {
        this.headline = headline;
    }

    public final void setIcon(NativeAd.Image icon) {
        this.icon = icon;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through getImages.
     */
    public final void setImages(List images) {
        this.images = images;
    }

    public final void setVideoContent(boolean videoContent) {
        this.videoContent = videoContent;
    }

    public final void setOverrideImpressionRecording(boolean overrideImpressionRecording) {
        this.overrideImpressionRecording = overrideImpressionRecording;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public final void setStore(String store) {
        this.store = store;
    }
}
