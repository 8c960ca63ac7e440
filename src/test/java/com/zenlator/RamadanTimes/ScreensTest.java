/*
 * Drives the notification-permission flow and the taraweeh list under Robolectric. setUp clears
 * the static request state on Main and stores calculation settings and a Lahore location, so each
 * test starts as if permission had never been asked. Screens started by the code under test are
 * read from the application's started-activity queue. nextPermissionsScreen finds the permission
 * request in that queue, and answer plays the request through PermissionsActivity with a chosen
 * result.
 */
package com.zenlator.RamadanTimes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ramadan.settings.PrayerPrefs;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Main keeps these as statics, which persist across tests run in the same process, so each
        // test resets them before any screen is built.
        Main.notificationPermissionRequested = false;
        Main.notificationRequestCount = 0;
        PrayerPrefs prefs = new PrayerPrefs(app);
        prefs.applyCalculationSettings(false);
        prefs.applyCalculationSettings(true);
        prefs.saveRamadanLocation(31.55, 74.34, "Lahore, PK");
    }

    private Intent nextPermissionsScreen() {
        // Polling the queue consumes every intent it passes, so other started screens are dropped
        // and a second call sees only later starts; null means no permission screen was queued.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(PermissionsActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }

    private PermissionsActivity answer(Intent ask, int result) {
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The grant goes to the shadow application before the result is delivered, so code
            // reacting to the result already sees the permission as held.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        }
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void notificationButtonAsksThroughPermissionsActivityAndHidesWhenGranted() {
        Clock clock = Robolectric.buildActivity(Clock.class).setup().get();
        View button = clock.findViewById(R.id.txtEnable);
        Intent ask = nextPermissionsScreen();
        assertNotNull("asked on first start", ask);
        answer(ask, PackageManager.PERMISSION_DENIED);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        ask = nextPermissionsScreen();
        assertNotNull(ask);
        answer(ask, PackageManager.PERMISSION_GRANTED);
        assertEquals(View.GONE, button.getVisibility());

        boolean[] told = {false};
        // Because the permission was granted above, the callback is expected to run before
        // requestPermissions returns, which is why a plain array can carry the answer out.
        new PermissionManager(app).requestPermissions(granted -> told[0] = granted, null, Manifest.permission.POST_NOTIFICATIONS);
        assertTrue("a held permission is answered at once", told[0]);
    }

    @Test
    public void taraweehNightOpensItsSummaryPage() {
        Tarawee nights = Robolectric.buildActivity(Tarawee.class).setup().get();
        // Position 2 is the third row, so the summary page it opens loads taraweeh_3.html.
        nights.getListView().performItemClick(null, 2, 2);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivitySummary.class.getName(), open.getComponent().getClassName());
        WebViewActivitySummary summary = Robolectric.buildActivity(WebViewActivitySummary.class, open).setup().get();
        WebView page = summary.findViewById(R.id.webView);
        assertEquals("file:///android_asset/taraweeh_3.html", shadowOf(page).getLastLoadedUrl());
    }
}
