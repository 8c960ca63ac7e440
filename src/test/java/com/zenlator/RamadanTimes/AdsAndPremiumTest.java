/*
 * Robolectric tests of how ads, premium and the ad screen interact. On the Dua screen a promotion
 * shows until the ad answers, and then the AdView takes its place. With premium set, the ad areas
 * stay hidden on Main's tabs and on standalone screens. Main starts AdLoadScreenActivity only when
 * premium is off, a network is active and LAST_SHOWN is more than a minute old. The TabHost
 * shadows let tab activities run inside Main. setUp resets static state that would otherwise carry
 * between tests and stores the Lahore location.
 */
package com.zenlator.RamadanTimes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.prayer.PrayerUtils;
import common.PreferenceStore;
import common.PremiumState;
import ramadan.settings.PrayerPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.RealTabActivity.class, TabHostShadows.RealTabHost.class,
        TabHostShadows.RealTabSpec.class, TabHostShadows.InPlaceActivities.class})
public class AdsAndPremiumTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A static field, so it is reset here to start Main on tab 0 in every test.
        Main.currentTab = 0;
        // The ads flag is static as well; adsBackOn sets it again so the next test starts with ads
        // on.
        PrayerUtils.setAdsEnabled(true);
        PrayerPrefs prefs = new PrayerPrefs(app);
        prefs.applyCalculationSettings(false);
        prefs.applyCalculationSettings(true);
        prefs.saveRamadanLocation(31.55, 74.34, "Lahore, PK");
    }

    @After
    public void adsBackOn() {
        PrayerUtils.setAdsEnabled(true);
    }

    @Test
    public void duaShowsPromotionUntilTheAdAnswersThenTheAd() {
        // Only created, not started, so the promotion still fills the ad area.
        ActivityController<Dua> controller = Robolectric.buildActivity(Dua.class).create();
        LinearLayout area = controller.get().findViewById(R.id.adLayout);
        assertNotNull(area.getChildAt(0).findViewById(R.id.downloadQuranMajeed_button));
        controller.start().resume().visible();
        // Running the main looper delivers the posted ad callback, after which the promotion is
        // replaced by a single AdView.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, area.getChildCount());
        assertTrue(area.getChildAt(0) instanceof AdView);
        assertTrue(area.isShown());
    }

    @Test
    public void premiumHidesTheAdAreaOfTheTabs() {
        // Set before Main is built so the screens read premium during setup.
        new PremiumState(app).setPremium(true);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.getTabHost().setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        View area = main.getTabHost().getCurrentView().findViewById(R.id.adLayout);
        // The area may be missing from the tab's layout or only hidden; either passes.
        assertTrue(area == null || !area.isShown());
    }

    @Test
    public void premiumKeepsTheBannerAreaHiddenWhenTheAdLoadsAfterResume() {
        new PremiumState(app).setPremium(true);
        IslamicDates dates = Robolectric.buildActivity(IslamicDates.class).setup().get();
        WebViewActivitySummary page = Robolectric.buildActivity(WebViewActivitySummary.class,
                new Intent(app, WebViewActivitySummary.class).putExtra("file_name", "taraweeh_3.html")).setup().get();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Pairs each tab with the id of its ad container, for example tab 4 with home_ad_container
        // and tab 6 with mainLayout.
        int[] tabs = {1, 3, 4, 5, 6};
        int[] areas = {R.id.adBoxLL, R.id.adLayout, R.id.home_ad_container, R.id.ad_container, R.id.mainLayout};
        for (int i = 0; i < tabs.length; i++) {
            main.getTabHost().setCurrentTab(1); // the month tab turns the ad flag on again
            main.getTabHost().setCurrentTab(tabs[i]);
            shadowOf(Looper.getMainLooper()).idle();
            View area = main.getTabHost().getCurrentView().findViewById(areas[i]);
            assertFalse("tab " + tabs[i], area.isShown());
        }
        assertFalse(dates.findViewById(R.id.islamic_dates_ad_container).isShown());
        assertFalse(page.findViewById(R.id.adView).isShown());
    }

    // Stores LAST_SHOWN as empty (null) or as now minus the given milliseconds, launches Main,
    // then drains every started activity and returns the last AdLoadScreenActivity intent, or null
    // if there was none.
    private Intent startMain(Long lastShownAgo) {
        PreferenceStore store = new PreferenceStore(app);
        store.putString("LAST_SHOWN", lastShownAgo == null ? "" : String.valueOf(System.currentTimeMillis() - lastShownAgo));
        Robolectric.buildActivity(Main.class).setup();
        Intent adScreen = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(AdLoadScreenActivity.class.getName())) {
                adScreen = next;
            }
        }
        return adScreen;
    }

    @Test
    public void mainStartsTheAdScreenOnlyWhenNotPremiumOnlineAndAMinuteAfterLastShown() {
        // With no earlier timestamp no ad screen starts, but Main records one (next line).
        assertNull(startMain(null));
        assertFalse(new PreferenceStore(app).getString("LAST_SHOWN", "").isEmpty());
        // 30 s ago is inside the one-minute gap, so no ad screen starts.
        assertNull(startMain(30_000L));

        // Two minutes ago passes the gap; Main then stores a fresh LAST_SHOWN, less than a minute
        // old.
        Intent adScreen = startMain(120_000L);
        assertNotNull(adScreen);
        long lastShown = Long.parseLong(new PreferenceStore(app).getString("LAST_SHOWN", ""));
        assertTrue(System.currentTimeMillis() - lastShown < 60_000);
        assertFalse("the licence check refuses", new PremiumState(app).isPremium());
        AdLoadScreenActivity loading = Robolectric.buildActivity(AdLoadScreenActivity.class, adScreen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The licence check fails in the test environment, and once the looper runs the ad screen
        // finishes itself.
        assertTrue(loading.isFinishing());

        new PremiumState(app).setPremium(true);
        // Premium alone stops the ad screen even two minutes after the last one.
        assertNull(startMain(120_000L));
        new PremiumState(app).setPremium(false);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network Main does not start the ad screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(startMain(120_000L));
    }
}
