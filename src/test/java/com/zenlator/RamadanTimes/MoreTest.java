/*
 * Robolectric tests of the More tab in Main: its five menu rows and the intents they start.
 * openMoreTab saves a location, builds Main, switches to tab 6 and drains the queue of started
 * activities, so each click() returns only the intent that click started. backToFirstTab resets
 * the static Main.currentTab, which the rows change.
 */
package com.zenlator.RamadanTimes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ramadan.settings.PrayerPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.RealTabActivity.class, TabHostShadows.RealTabHost.class,
        TabHostShadows.RealTabSpec.class, TabHostShadows.InPlaceActivities.class})
public class MoreTest {
    private Application app;
    private ListView menu;

    @Before
    public void openMoreTab() {
        app = RuntimeEnvironment.getApplication();
        Main.currentTab = 0;
        PrayerPrefs prefs = new PrayerPrefs(app);
        prefs.applyCalculationSettings(false);
        prefs.applyCalculationSettings(true);
        prefs.saveRamadanLocation(31.55, 74.34, "Lahore, PK");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Index 6 is the last of Main's seven tabs, whose text MainTest checks as R.string.more.
        main.getTabHost().setCurrentTab(6);
        // Idling runs the posted work so the list has laid out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        menu = main.getTabHost().getCurrentView().findViewById(R.id.listView1);
        // The empty body is intended: getNextStartedActivity removes each intent it returns, so
        // this loop empties the queue that building Main filled.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    @After
    public void backToFirstTab() {
        Main.currentTab = 0; // More's rows set it to 6
    }

    // The row is a child index of the list, so it must be a laid-out row. The result is null when
    // the click started nothing.
    private Intent click(int row) {
        menu.getChildAt(row).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void showsTheFiveMenuRows() {
        int[] labels = {R.string.about_app, R.string.islamic_Dates, R.string.about_developer, R.string.tell_friend,
                R.string.more_apps};
        assertEquals(5, menu.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            TextView label = menu.getChildAt(i).findViewById(R.id.textView1);
            assertEquals(app.getString(labels[i]), label.getText().toString());
        }
    }

    @Test
    public void rowsOpenAboutIslamicDatesAndTheFacebookPage() {
        Intent about = click(0);
        assertEquals(About_App.class.getName(), about.getComponent().getClassName());
        About_App aboutApp = Robolectric.buildActivity(About_App.class, about).setup().get();
        // The version text begins with the app name.
        assertTrue(((TextView) aboutApp.findViewById(R.id.about_version)).getText().toString()
                .startsWith(app.getString(R.string.app_name)));

        Intent dates = click(1);
        assertEquals(IslamicDates.class.getName(), dates.getComponent().getClassName());
        // The row passes the tab's index as the string extra "tab".
        assertEquals("6", dates.getStringExtra("tab"));
        // Only checks that IslamicDates builds from this intent without throwing.
        Robolectric.buildActivity(IslamicDates.class, dates).setup();

        // Row 4, labelled more_apps, opens About_WebView loaded with a fixed web page.
        Intent page = click(4);
        assertEquals(About_WebView.class.getName(), page.getComponent().getClassName());
        About_WebView web = Robolectric.buildActivity(About_WebView.class, page).setup().get();
        WebView view = web.findViewById(R.id.about_webview);
        assertEquals("http://facebook.com/exampledeveloper", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void shareSendsTheStoreLinkAsPlainText() {
        // Row 3 wraps the share in a chooser, so the SEND intent is read from EXTRA_INTENT.
        Intent chooser = click(3);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The store link is built from the package name, so it follows whichever application id
        // the build uses.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
    }
}
