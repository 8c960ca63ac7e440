/*
 * Shows the mp_quran layout and fills its ad container with either a banner from the Google Mobile
 * Ads SDK or a promotion view whose button offers to open a Play Store page. onCreate inflates the
 * promotion view and creates the license checker and premium state before loadAd. loadAd removes
 * the container from its parent when ads are disabled; otherwise it shows the promotion first and
 * swaps in the banner once it loads. onResume starts the license check, marks the user premium
 * when licensed, and turns the ads flag off whenever premium is set.
 */
package com.zenlator.RamadanTimes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.prayer.PrayerUtils;
import common.PremiumState;
import ramadan.settings.PrayerPrefs;

public class Dua extends Activity {

    private PrayerPrefs prefs;
    LinearLayout adContainer;
    View fallbackView;
    private AdView adView;
    /**
     * Only the banner's onAdLoaded sets this to true; it decides whether showAd places the banner
     * or the promotion.
     */
    private boolean adLoaded = false;
    private LicenseChecker promoHelper;
    private PremiumState promoState;

    /**
     * Must run after adContainer, fallbackView and promoState are set, because both branches and
     * showAd use them.
     */
    private void loadAd() {
        // show ads if app it not premium
        if (PrayerUtils.isAdsEnabled()) {
            adView = new AdView(this);
            String unit = getResources().getString(R.string.unit_id);
            adView.setAdUnitId(unit);
            adView.setAdSize(AdSize.BANNER);
            // initially show the promotion view
            showAd(this.adLoaded);

            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    // Swaps the promotion for the banner on success; because onAdFailedToLoad does
                    // nothing, a failure leaves the promotion in place.
                    adLoaded = true;
                    showAd(adLoaded);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdImpression() {
                }
            });
            // Prepare the banner ad request
            AdRequest.Builder builder = new AdRequest.Builder();
            // Create Ad Request.
            AdRequest adRequest = builder
                    .build();
            // Begin loading the banner.
            adView.loadAd(adRequest);
        } else {
            ViewGroup parent = (ViewGroup) adContainer.getParent();
            parent.removeView(adContainer);
        }
    }

    private void openStore() {
        // Tries the market: scheme first; if no app handles it, the ActivityNotFoundException
        // falls back to the web store page for the same package.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "com.zenlator.QuranMajeed")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + "com.zenlator.QuranMajeed")));
        }
    }

    private void showAd(Boolean enabled) {
        // update visible controls
        adContainer.setVisibility(promoState.isPremium() ? View.GONE : View.VISIBLE);

        if (enabled) {
            // The banner replaces any existing child and fades in from fully transparent over 1000
            // ms.
            adContainer.removeAllViews();
            adView.setAlpha(0f);
            adContainer.addView(adView);
            adView.animate().alpha(1f).setDuration(1000);
        } else {
            // The listener is set again on each call; the promotion view then replaces whatever
            // the container held.
            Button downloadButton = (Button) fallbackView.findViewById(R.id.downloadQuranMajeed_button);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDownload();
                }
            });
            adContainer.removeAllViews();
            adContainer.addView(fallbackView);
        }
    }

    /**
     * show prompt to confirm for downloading/visting quran majeed app
     */
    public void confirmDownload() {
        // Yes opens the store and dismisses the dialog; No only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Download")
               .setMessage("Would you like to visit Play Store to download Quran Majeed App?")
               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       openStore();
                       dialog.dismiss();
                   }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // User cancelled the dialog
                       dialog.dismiss();
                   }
               });
        // Create the AlertDialog object and show it
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_quran);
        prefs = new PrayerPrefs(this);
        adContainer = (LinearLayout) findViewById(R.id.adLayout);

        LayoutInflater inflater = getLayoutInflater();
        fallbackView = inflater.inflate(R.layout.quran_majeed_promotion, null);
        promoHelper = new LicenseChecker(this);
        promoState = new PremiumState(this);

        // Called last, once the container, promotion view and premium state that it reads all
        // exist.
        loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The license check is started on every resume.
        promoHelper.start();
        // Premium is only ever switched on here, never off. Once premium, the ads flag is
        // cleared so ads stay off.
        if (!promoState.isPremium()) {
            if (promoHelper.isLicensed()) {
                promoState.setPremium(true);
            }
        }

        if (promoState.isPremium()) {
            PrayerUtils.setAdsEnabled(false);
        }

        // Driven by the ads flag rather than the premium state; INVISIBLE keeps the container's
        // space in the layout, unlike the GONE used in showAd.
        adContainer.setVisibility((PrayerUtils.isAdsEnabled() ? View.VISIBLE : View.INVISIBLE));
    }

}
