/*
 * Shows a bundled HTML asset, named by the launching intent, in a WebView with a banner area below
 * it. setupAds fills that area first with a fallback view whose button offers another app in the
 * Play Store, then swaps in a banner ad once it loads. Both paths go through showAdOrFallback,
 * which hides the area for premium users. onResume turns a licensed user into a premium one and
 * hides the area.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.TimerTask;

import common.PremiumState;

public class WebViewActivitySummary extends Activity {

    WebView webView;
    String fileName;
    private AdView adView;
    private LicenseChecker licenseChecker;
    LinearLayout adContainer;

    View contentView;

    private PremiumState subscriptionChecker;

    private boolean adLoaded = false;

    TimerTask loadPageTask = new TimerTask() {
        @Override
        public void run() {
            webView.loadUrl("file:///android_asset/" + fileName);
        }
    };

    /**
     * Needs setContentView and subscriptionChecker in place, since it looks up the container and
     * showAdOrFallback reads premium state. The fallback is shown before the ad request, so the
     * area has content while the ad loads.
     */
    private void setupAds() {

        LayoutInflater inflater = getLayoutInflater();
        contentView = inflater.inflate(R.layout.template_layout, null);

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);

        String adUnitId = getResources().getString(R.string.ad_unit_id);
        adView.setAdUnitId(adUnitId);

        adContainer = (LinearLayout) findViewById(R.id.adView);

        // Called with adLoaded still false, so the fallback view goes in first.
        showAdOrFallback(adLoaded);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLoaded = true;
                showAdOrFallback(adLoaded);
            }

            // A failed load leaves the fallback view in the container.
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdImpression() {
            }
        });

        AdRequest.Builder builder = new AdRequest.Builder();
        adView.loadAd(builder.build());
    }

    /**
     * Tries the Play Store app's market URI first; when no activity can handle it, opens the same
     * listing on the web.
     */
    private void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.zenlator.QuranMajeed")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.zenlator.QuranMajeed")));
        }
    }


    /**
     * Visibility follows premium state on every call, so a loaded ad still stays hidden for
     * premium users.
     */
    private void showAdOrFallback(Boolean adLoaded) {
        adContainer.setVisibility(subscriptionChecker.isPremium() ? android.view.View.GONE : android.view.View.VISIBLE);
        if (adLoaded) {
            // Clears the fallback first so the container holds only the ad.
            adContainer.removeAllViews();

            // Starts transparent and fades to full opacity over 1000 ms after being added.
            adView.setAlpha(0f);
            adContainer.addView(adView);

            ViewPropertyAnimator popInAnimation = adView.animate();
            popInAnimation.alpha(1);
            popInAnimation.setDuration(1000);
        } else {
            // Relies on contentView inflated in setupAds; the listener is attached again on each
            // fallback call, replacing the earlier one.
            Button downloadButton = (Button) contentView.findViewById(R.id.downloadQuranButton);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDownloadDialog();
                }
            });

            adContainer.removeAllViews();
            adContainer.addView(contentView);
        }
    }

    /**
     * Asks before leaving the app; Yes opens the Play Store listing, and either button closes the
     * dialog.
     */
    public void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Download")
                .setMessage("Would you like to visit Play Store to download Quran Majeed App?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        openPlayStore();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_web_view_self);

        // Both checkers are created before setupAds, which reads subscriptionChecker through
        // showAdOrFallback.
        licenseChecker = new LicenseChecker(this);
        subscriptionChecker = new PremiumState(this);

        Bundle extras = getIntent().getExtras();

        // Without a file_name extra the name is empty, so the WebView loads the bare asset prefix
        // URL.
        if (extras
                .containsKey("file_name")) {
            fileName = extras.getString("file_name");
        } else {
            fileName = "";
        }

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/" + fileName);

        setupAds();
    }

    @Override
    protected void onDestroy() {
        // adView is null only if setupAds never ran.
        if (adView != null) {
            adView.destroy();
        }
        licenseChecker.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and sets Main.currentTab; returning false reports the key as
        // not handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            Main.currentTab = 4;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        licenseChecker.start();

        // A licensed user who isn't yet premium is marked premium, so the check below hides the ad
        // area.
        if (!subscriptionChecker.isPremium() && licenseChecker.isLicensed()) {
            subscriptionChecker.setPremium(true);
        }

        if (subscriptionChecker.isPremium()) {
            // Runs after onCreate's showAdOrFallback, so it overrides that VISIBLE. An ad that
            // loads afterwards calls showAdOrFallback, which keeps the area GONE for premium.
            adContainer.setVisibility(android.view.View.GONE);
        }
    }
}
