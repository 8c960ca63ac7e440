/*
 * Hosts the app's seven screens as tabs and decides when to launch a full-screen ad screen. Tabs
 * are added in a fixed order, and each tab's index maps to its active and inactive icons in
 * getTabIcon; every tab change redraws all seven icons. The ad is shown only when the user is not
 * premium, more than a minute has passed since the time stored under LAST_SHOWN, the IS_AD_SHOWN
 * flag is false, and a network is connected. onCreate clears that flag, so each new launch may
 * show one ad, and showInterstitialAd sets it and stamps the time. onResume also reschedules
 * prayer alarms and switches to the tab index passed in the launching intent.
 */
package com.zenlator.RamadanTimes;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.TimeZone;

import app.prayer.PrayerUtils;
import app.prayeralarm.PrayerAlarms;
import common.AppStartup;
import common.PreferenceStore;
import common.PremiumState;
import common.ScreenState;
import ramadan.settings.PrayerPrefs;

public class Main extends TabActivity {
    static int notificationRequestCount;
    static boolean notificationPermissionRequested;
    private static TabHost tabHost;
    private static PrayerUtils uiHelper;
    private PrayerAlarms updater;
    /**
     * Saved in onPause, replaced by a "tab" extra in onResume, and reset to 0 in onDestroy.
     */
    public static int currentTab = 0;
    PreferenceStore stringPrefs;
    public static Main instance;
    /**
     * 0 until the first back press, so that first press always shows the toast.
     */
    private long lastBackPressTime;
    private LicenseChecker connectionMonitor;
    private PremiumState premiumState;



    /**
     * Runs the same ad check as onCreate and onResume. IS_AD_SHOWN stays true after one ad until
     * Main is created again, so tab switching adds none.
     */
    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tab) {

            PrayerPrefs prayerPrefs =  new PrayerPrefs(Main.this);
            if ((shouldShowAd() && !prayerPrefs.getBooleanPrefOr("IS_AD_SHOWN", false)))  {
                if (isNetworkConnected()) {
                    showInterstitialAd();
                }
            }
            int index = tabHost.getCurrentTab();
            String regionSetting = getRegion(); // Get the region setting

            // The count of 7 must match both the addTab calls in setupTabs and the cases in
            // getTabIcon.
            for (int i = 0; i < 7; i++) { // there are 7 tabs
                boolean selected = i == index;
                    setTabSelected(selected, i);

            }
        }
    };

    /**
     * The selected tab's view is disabled and gets the active drawable. Every other tab is enabled
     * and gets the inactive one.
     */
    private void setTabSelected(boolean selected, int tabIndex) {
        View tabView = getTabWidget().getChildTabViewAt(tabIndex);
        tabView.setEnabled(!selected);
        ImageView iconView = (ImageView) tabView.findViewById(R.id.icon);
        iconView.setImageResource(getTabIcon(tabIndex, selected));
    }

    /**
     * Every call sets the same change listener again and marks tab 0 as selected, so after the
     * first call the first tab shows its active icon.
     */
    private void addTab(String tabText, int iconResId, Class<?> activityClass) {
        Intent tabIntent = new Intent(this, activityClass);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab"+tabText);

        View tabView = LayoutInflater.from(this).inflate(R.layout.tab_item, getTabWidget(), false);

        TextView textView = (TextView) tabView.findViewById(R.id.text);
        textView.setText(tabText);

        ImageView iconView = (ImageView) tabView.findViewById(R.id.icon);
        iconView.setImageResource(iconResId);

        tabSpec.setIndicator(tabView);
        tabSpec.setContent(tabIntent);

        tabHost.addTab(tabSpec);
        tabHost.setOnTabChangedListener(tabChangeListener);

        // Set initial tab state
        setTabSelected(true, 0);
    }

    /**
     * Returns 0 for any index outside 0–6.
     */
    private int getTabIcon(int tabIndex, boolean selected)
    {
        String region = getRegion();

            switch (tabIndex) {
                case 0:
                    return selected ? R.drawable.time_active : R.drawable.time_deactive;
                case 1:
                    return selected ? R.drawable.calendar_active : R.drawable.calendar_deactive;
                case 2:
                    return selected ? R.drawable.settings_active : R.drawable.settings_deactive;
                case 3:
                    return selected ? R.drawable.dua_active : R.drawable.dua_deactive;
                case 4:
                    return selected ? R.drawable.home_active : R.drawable.home_deactive;
                case 5:
                    return selected ? R.drawable.live_active : R.drawable.live_deactive;
                case 6:
                    return selected ? R.drawable.more_active : R.drawable.more_deactive;

                default:
                    return 0;
            }

    }

    /**
     * The order of the calls fixes the tab indices 0–6 that getTabIcon and the "tab" intent extra
     * rely on. The dua and live tabs start with drawables that differ from getTabIcon's, until the
     * first tab change redraws them.
     */
    private void setupTabs() {
        tabHost = getTabHost();
        String regionSetting = getRegion(); // Get the region setting

        addTab(getString(R.string.prayertimes), R.drawable.time_deactive, Clock.class);
        addTab(getString(R.string.monthtimes), R.drawable.calendar_deactive, MonthClock.class);
        addTab(getString(R.string.settings), R.drawable.settings_deactive, AppSettings.class);
        addTab(getString(R.string.dua), R.drawable.dua_deactive1, Dua.class);
        addTab(getString(R.string.home), R.drawable.home_deactive, Home.class);
        addTab(getString(R.string.live), R.drawable.live_deactive_uae, Live.class);

        addTab(getString(R.string.more), R.drawable.more_deactive, More.class);


    }



    /**
     * Recomputes alarm times from the saved offsets and schedules the next one. onResume runs this
     * each time.
     */
    private void syncSettings() {
        PrayerAlarms.scheduleNextAlarm(this, PrayerAlarms.computeAlarmTimes(this, new PrayerPrefs(this).getAlarmOffsets(), null));
    }

    /**
     * Returns "U.A.E" when the network country code contains any of the listed codes, or when the
     * default zone's display name (in the default locale) contains Gulf, Arabian or Eastern
     * European. Otherwise it returns "Other". The checks are substring matches.
     */
    public String getRegion(){
        TimeZone tz = TimeZone.getDefault();
        Context context = getApplicationContext();
        String iso = ((TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        String timezoneid = tz.getDisplayName();
        if (iso.contains("sa")){
            return "U.A.E";
        }
        if (iso.contains("kw")){
            return "U.A.E";
        }
        if (iso.contains("qa")){
            return "U.A.E";
        }
        if (iso.contains("bh")){
            return "U.A.E";
        }
        if (iso.contains("ae")){
            return "U.A.E";
        }
        if (iso.contains("om")){
            return "U.A.E";
        }
        if (timezoneid.contains("Gulf")){
            return "U.A.E";
        }
        if (timezoneid.contains("Arabian")){
            return "U.A.E";
        }
        if (timezoneid.contains("Eastern European")){
            return "U.A.E";
        }else{
            return "Other";
        }
    }

    /**
     * True only when an active network reports CONNECTED. A missing service, no active network, or
     * any exception gives false.
     */
    public boolean isNetworkConnected()
    {   try {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork != null) {
                if (activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
        return false;

        }
    /**
     * The first call, with no stamp yet, stores the current time and returns false because the
     * difference stays 0. A stamp that cannot be parsed also gives false. Example: a stamp 90 s
     * old gives 90,000 > 60,000, so true. Math.abs means a clock set backwards also counts.
     */
    public boolean shouldShowAd() {
        if (premiumState.isPremium())
        {
            return false;
        }
        Long currentTime = System.currentTimeMillis();
        long timeDifference = 0L;

        String lastShownTime = stringPrefs.getString("LAST_SHOWN", "");
        if (TextUtils.isEmpty(lastShownTime)) {
            stringPrefs.putString("LAST_SHOWN", String.valueOf(currentTime));
        } else {
            try {
                long lastTime = Long.parseLong(lastShownTime);
                timeDifference = Math.abs(currentTime.longValue() - lastTime);
            } catch (NumberFormatException e) {

            }
        }

        return timeDifference > 1 * 60 * 1000; // Show ad if more than 1 minute has passed
    }
    /**
     * The flag and the stamp are written before the ad screen starts, so a resume or tab change
     * that follows will not launch a second one.
     */
    public void showInterstitialAd() {
        PrayerPrefs prayerPrefs = new PrayerPrefs(this);
        prayerPrefs.setBooleanPref("IS_AD_SHOWN", true);
        stringPrefs.putString("LAST_SHOWN", String.valueOf(System.currentTimeMillis()));
        Intent intent = new Intent(Main.this, AdLoadScreenActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the first finishes the activity; otherwise the timer
        // restarts from this press.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main);
        connectionMonitor = new LicenseChecker(this);
        premiumState = new PremiumState(this);
        // Screens decide on their banner from this flag in onCreate, before their own premium check.
        if (premiumState.isPremium()) PrayerUtils.setAdsEnabled(false);
         stringPrefs = new PreferenceStore(this);
        updater = new PrayerAlarms();
        uiHelper = new PrayerUtils(this);
        AppStartup.start();
        instance = this;
        PrayerPrefs prayerPrefs = new PrayerPrefs(Main.this);
        // Cleared on every creation, so the check just below and the later ones can show one ad
        // per launch.
        prayerPrefs.setBooleanPref("IS_AD_SHOWN", false);
        if (shouldShowAd() && !prayerPrefs.getBooleanPrefOr("IS_AD_SHOWN", false)) {
            if (isNetworkConnected()) {
                showInterstitialAd();
            }
        }


        setupTabs();

    }


    @Override
    protected void onDestroy() {
        currentTab = 0;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remembered so that the next onResume can return to the same tab.
        currentTab = tabHost.getCurrentTab();

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    protected void onResume() {
        // Check if the triggered Activity was an Tab Activity via Intent
        super.onResume();
        connectionMonitor.start();
        // Premium is granted once the license check passes and is never revoked here.
        if (!premiumState.isPremium() && connectionMonitor.isLicensed()) {
            premiumState.setPremium(true);
        }
        ScreenState.resumed();
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        app.prayer.AppInitializer.initialize(this);
        try {
            // The "tab" extra must be a numeric string. A non-numeric or non-string value throws,
            // and the exception is caught, leaving currentTab unchanged.
            currentTab = extras != null && extras.containsKey("tab") ? Integer.parseInt(extras.getString("tab")) : currentTab;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // if location nil string check if user's location pref
        if (extras != null && extras.containsKey("show_location_update_dialog")) {
            i.removeExtra("show_location_update_dialog");
            Object[] userPref = extras.getStringArray("user_pref");
            String[] calcMethods = getResources().getStringArray(R.array.cal_methods);
            String[] noonMethods = getResources().getStringArray(R.array.noon);

            extras.remove("show_location_update_dialog");
            uiHelper.showDialog(String.format(getString(R.string.text_location_name), userPref[0]), String.format(getString(R.string.text_location_info), calcMethods[Integer.parseInt((String) userPref[1]) - 1], noonMethods[Integer.parseInt((String) userPref[2]) - 1]));
        }

        syncSettings();
        // Set after the settings sync so the chosen screen opens with the alarms already
        // rescheduled.
        tabHost.setCurrentTab(currentTab);

        // remove tab extra
        if (extras != null && extras.containsKey("tab")) {
            extras.remove("tab");
            i.removeExtra("tab");
        }
        PrayerPrefs prayerPrefs = new PrayerPrefs(Main.this);
        if (shouldShowAd() && !prayerPrefs.getBooleanPrefOr("IS_AD_SHOWN", false)) {
            if (isNetworkConnected()) {
                showInterstitialAd();
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the ScreenState.resumed call in onResume.
        ScreenState.stopped();

    }
}
