/*
 * Hosts a three-tab screen whose tabs each embed a separate activity, with a banner area under a
 * premium check. The banner area first shows a promo card and swaps in the banner once the ad
 * listener reports a load. Tab changes recolor all three tab indicators so that only the current
 * one uses the highlight color. Each resume re-checks the license, marks the user premium when
 * licensed, and then hides or shows the banner area.
 */
package com.zenlator.RamadanTimes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import common.PremiumState;
import app.prayer.PrayerUtils;
import ramadan.settings.PrayerPrefs;

public class Home extends TabActivity {
	TextView selectedTitle;
    private LicenseChecker billing;
    private PremiumState premium;
    /**
     * Index of the highlighted tab, 0 to 2, matching the order the tabs are added in onCreate and
     * refreshed from getCurrentTab() on every tab change.
     */
    int selectedTab = 0;
    private AdView adView;
    /**
     * Stays false until the ad listener's onAdLoaded() runs; showAdOrPromo uses it to choose
     * between the banner and the promo card.
     */
    private boolean adShown = false;
    /**
     * Inflated once in onCreate and re-added to adContainer whenever the promo is shown, so its
     * button listener is rebound on each showAdOrPromo(false) call.
     */
    View promoView;
    LinearLayout adContainer;
    private PrayerPrefs prefs;
    
    /**
     * adView is configured only when PrayerUtils.isAdsEnabled() is true. Otherwise adContainer is
     * removed from its parent, so nothing fills that space.
     */
    private void loadAd() {
		if (PrayerUtils.isAdsEnabled()) {
			String bannerId=getResources().getString(R.string.banner_ad_unit_id);
		        adView.setAdUnitId(bannerId);
		        adView.setAdSize(AdSize.BANNER);
	
			// adShown is still false here, so the promo card fills the container until the
			// listener's onAdLoaded() swaps adView in.
			showAdOrPromo(adShown);
	    
	        adView.setAdListener(new AdListener() {
	            @Override
	            public void onAdClosed() {}
	
	            @Override
	            public void onAdFailedToLoad(LoadAdError errorCode) {}
	
	            @Override
	            public void onAdImpression() {}
	
	            @Override
	            public void onAdLoaded() {
	                adShown = true;
	                showAdOrPromo(adShown);
	            }
	
	            @Override
	            public void onAdOpened() {}
	
	            @Override
	            public void onAdClicked() {}
	        });
	
	        AdRequest.Builder builder = new AdRequest.Builder();
	
	        AdRequest ad = builder.build();
	        		
	        // Loading is asynchronous: this returns at once, and the swap to the banner happens
	        // later in onAdLoaded(). If loading fails, the empty onAdFailedToLoad leaves the promo
	        // card in place.
	        adView.loadAd(ad);
		} else {
			((ViewGroup) adContainer.getParent()).removeView(adContainer);
		}
    }
    
    /**
     * Tries the store app's market: URI first. If no activity can handle it, startActivity throws
     * ActivityNotFoundException and the same listing is opened through its https URL instead.
     */
    private void openPlayStore() {
    	try {
    	    startActivity(new Intent(Intent.ACTION_VIEW,
    	            Uri.parse("market://details?id=" + "com.zenlator.QuranMajeed")));
    	} catch (ActivityNotFoundException anfe) {
    	    startActivity(new Intent(Intent.ACTION_VIEW,
    	            Uri.parse("https://play.google.com/store/apps/details?id=" + "com.zenlator.QuranMajeed")));
        }
    }
    
    private void showAdOrPromo(Boolean adShown) {
		// Premium users get GONE here whichever content follows, so the container takes no space
		// even after a banner loads.
		adContainer.setVisibility(premium.isPremium() ? View.GONE : View.VISIBLE);
		if (adShown) {
			// Both adView and promoView are only ever added to adContainer, so clearing it first
			// keeps either view from being added while it still has a parent, which addView
			// rejects.
			adContainer.removeAllViews(); // Remove previous views
			// Starting at alpha 0 and animating to 1 over 1000 ms fades the banner in rather than
			// popping it over the promo card.
			adView.setAlpha(0);
			adContainer.addView(adView);
			adView.animate().alpha(1).setDuration(1000);
		} else {
			Button btnDownload = (Button) promoView.findViewById(R.id.button1);
			btnDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDownloadDialog();
				}
			});
			adContainer.removeAllViews();
			adContainer.addView(promoView); // Display promo card				
		}
	}
	
	public void showDownloadDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
	    builder.setTitle("Download")
	           .setMessage("Would you like to visit Play Store to download Quran Majeed App?")
	           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   openPlayStore();
	                   dialog.dismiss();
	               }
	           })
	           .setNegativeButton("No", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   dialog.dismiss();
	               }
	           });
	    AlertDialog alertDialog = builder.create();
	    alertDialog.show();
	}
	    
    
    @Override
    protected void onCreate(Bundle b) {
    	super.onCreate(b);
    	setContentView(R.layout.home);
    	
    	prefs = new PrayerPrefs(this);
    	
        // adContainer, promoView and premium must all exist before loadAd() runs, because loadAd
        // calls showAdOrPromo, which reads all three.
        adContainer = (LinearLayout) findViewById(R.id.home_ad_container);
        promoView = getLayoutInflater().inflate(R.layout.promo_card, null);
        
        billing = new LicenseChecker(this);
        premium = new PremiumState(this);
        
        //Ad Code Starts Here
        adView = new AdView(this);
        // adView is created on the line above so that loadAd can configure it. When ads are
        // disabled, loadAd instead detaches adContainer from the layout.
        loadAd();     
        //Ad Code Ends Here     
        
        TabHost tabHost=getTabHost();
        // Each tab's content is an Intent, so the Tarawee, Surah and Juz activities run inside
        // this TabHost. The tab order fixes the indices 0, 1 and 2 used in the coloring code
        // below.
        tabHost.addTab(tabHost.newTabSpec("first").setIndicator("Taraweeh").setContent(new Intent(this,Tarawee.class)));        
        tabHost.addTab(tabHost.newTabSpec("second").setIndicator("Surah").setContent(new Intent(this,Surah.class)));        
        tabHost.addTab(tabHost.newTabSpec("third").setIndicator("Juz").setContent(new Intent(this,Juz.class)));
        
        tabHost.setCurrentTab(0);
        // selectedTab is still its initial 0 here, so this branch always runs at creation. It sets
        // tab 0's background and grays tabs 1 and 2. Tab 0's title color is only set once
        // onTabChanged runs.
        if(selectedTab==0)
        {
	        tabHost.getTabWidget().getChildAt(selectedTab).setBackgroundColor(Color.parseColor("#6E8C1F"));
	        
	        tabHost.getTabWidget().getChildAt(selectedTab+1).setBackgroundColor(Color.parseColor("#CEDCC6"));
	        selectedTitle = (TextView) tabHost.getTabWidget().getChildAt(selectedTab+1).findViewById(android.R.id.title);
	        selectedTitle.setTextColor(Color.DKGRAY);
	        
	        tabHost.getTabWidget().getChildAt(selectedTab+2).setBackgroundColor(Color.parseColor("#CEDCC6"));
	        selectedTitle = (TextView) tabHost.getTabWidget().getChildAt(selectedTab+2).findViewById(android.R.id.title);
	        selectedTitle.setTextColor(Color.DKGRAY);
        }
        
	    	tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() { 
	    	
	    	// Each branch paints the current tab with the highlight color and a white title, then
	    	// paints the two others pale with dark gray titles. For example, selectedTab 2 paints
	    	// child 2, then children 2-2=0 and 2-1=1. The offsets assume exactly three tabs.
	    	public void onTabChanged(String tabId) {
	    		selectedTab=tabHost.getCurrentTab();
	    		if(selectedTab==0)
	    		{
	    			tabHost.getTabWidget().getChildAt(selectedTab).setBackgroundColor(Color.parseColor("#6E8C1F"));
	    			selectedTitle = (TextView) tabHost.getTabWidget().getChildAt(selectedTab).findViewById(android.R.id.title);
	    			selectedTitle.setTextColor(Color.WHITE);
	    			
			        tabHost.getTabWidget().getChildAt(selectedTab+1).setBackgroundColor(Color.parseColor("#CEDCC6"));
			        selectedTitle = (TextView) tabHost.getTabWidget().getChildAt(selectedTab+1).findViewById(android.R.id.title);
			        selectedTitle.setTextColor(Color.DKGRAY);
			        
			        tabHost.getTabWidget().getChildAt(selectedTab+2).setBackgroundColor(Color.parseColor("#CEDCC6"));
			        selectedTitle = (TextView) tabHost.getTabWidget().getChildAt(selectedTab+2).findViewById(android.R.id.title);
			        selectedTitle.setTextColor(Color.DKGRAY);
	    		}
	    		else if(selectedTab==1)
	    		{
	    			tabHost.getTabWidget().getChildAt(selectedTab).setBackgroundColor(Color.parseColor("#6E8C1F"));
	    			selectedTitle = (TextView) tabHost.getTabWidget().getChildAt(selectedTab).findViewById(android.R.id.title);
	    			selectedTitle.setTextColor(Color.WHITE);
	    			
			        tabHost.getTabWidget().getChildAt(selectedTab-1).setBackgroundColor(Color.parseColor("#CEDCC6"));
			        selectedTitle = (TextView) tabHost.getTabWidget().getChildAt(selectedTab-1).findViewById(android.R.id.title);
			        selectedTitle.setTextColor(Color.DKGRAY);
			        
			        tabHost.getTabWidget().getChildAt(selectedTab+1).setBackgroundColor(Color.parseColor("#CEDCC6"));
			        selectedTitle = (TextView) tabHost.getTabWidget().getChildAt(selectedTab+1).findViewById(android.R.id.title);
			        selectedTitle.setTextColor(Color.DKGRAY);
	    		}
	    		else if(selectedTab==2)
	    		{
	    			tabHost.getTabWidget().getChildAt(selectedTab).setBackgroundColor(Color.parseColor("#6E8C1F"));
	    			selectedTitle = (TextView) tabHost.getTabWidget().getChildAt(selectedTab).findViewById(android.R.id.title);
	    			selectedTitle.setTextColor(Color.WHITE);
	    			
			        tabHost.getTabWidget().getChildAt(selectedTab-2).setBackgroundColor(Color.parseColor("#CEDCC6"));
			        selectedTitle = (TextView) tabHost.getTabWidget().getChildAt(selectedTab-2).findViewById(android.R.id.title);
			        selectedTitle.setTextColor(Color.DKGRAY);
			        
			        tabHost.getTabWidget().getChildAt(selectedTab-1).setBackgroundColor(Color.parseColor("#CEDCC6"));
			        selectedTitle = (TextView) tabHost.getTabWidget().getChildAt(selectedTab-1).findViewById(android.R.id.title);
			        selectedTitle.setTextColor(Color.DKGRAY);
	    		}   		
			}
		});    
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // start() is called before isLicensed() is read on the next line.
        billing.start();
        
        // Premium is only ever set here, never cleared, so a user once marked premium stays
        // premium even if the license check later reports otherwise.
        if (!premium.isPremium() && billing.isLicensed()) {
    		premium.setPremium(true);
    	}
        
	    if (premium.isPremium()) {
	    	// Turns PrayerUtils' ad flag off, so later loadAd calls take the branch that removes
	    	// the container.
	    	PrayerUtils.setAdsEnabled(false);
	    }
	    // INVISIBLE keeps the container's space in the layout, unlike the GONE that showAdOrPromo
	    // uses for premium users.
	    adContainer.setVisibility(PrayerUtils.isAdsEnabled() ? View.VISIBLE : View.INVISIBLE);
    }
}
