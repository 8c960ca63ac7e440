/*
 * A single Robolectric test walks the app from AppStarter to Main by following real
 * started-activity intents. Each intent popped from the application's queue becomes the next built
 * activity. For every screen, show lays out the decor view at full display size, prints its
 * visible text recursively and draws it into a bitmap saved as PNG. waitForStart is the only link
 * between screens: it polls until the expected activity class has been started, so the tour
 * follows exactly the flow the app itself triggers.
 */
package com.zenlator.RamadanTimes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;

/**
 * The README's start command: runs the app under Robolectric as a new user would, from AppStarter
 * (location permission granted, a device location near Lahore) through ConfirmUserLocation to Main,
 * prints what each screen shows and writes a PNG of each under target/screens/. With an HTTPS proxy
 * set (the video-list stand-in), it also presses Live's Play and shows the list fetched.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = {TabHostShadows.RealTabActivity.class, TabHostShadows.RealTabHost.class,
        TabHostShadows.RealTabSpec.class, TabHostShadows.InPlaceActivities.class})
public class AppTour {

    @Test
    public void tour() throws Exception {
        // A fixed default zone keeps the printed prayer times the same whichever machine runs the
        // tour.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Karachi"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.LOCATION_HARDWARE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.56);
        here.setLongitude(74.35);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Activity starter = Robolectric.buildActivity(AppStarter.class).setup().get();
        show("AppStarter", starter);
        Intent next = waitForStart(starter, ConfirmUserLocation.class);
        Activity confirm = Robolectric.buildActivity(ConfirmUserLocation.class, next).setup().get();
        show("ConfirmUserLocation", confirm);
        confirm.findViewById(R.id.confirm_button).performClick();
        next = waitForStart(confirm, Main.class);
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        // Each tab is selected and the looper idled before capture, so the tab's content exists
        // and is current. The tag minus its first three characters goes into the file name.
        for (int tab = 0; tab < main.getTabWidget().getTabCount(); tab++) {
            main.getTabHost().setCurrentTab(tab);
            ShadowLooper.idleMainLooper();
            show("Main-" + tab + "-" + main.getTabHost().getCurrentTabTag().substring(3), main);
            // Only on tab index 5, and only when an https.proxyHost system property is set, is
            // Play pressed and the opened VideoViewActivity captured as well.
            if (tab == 5 && System.getProperty("https.proxyHost") != null) {
                main.getTabHost().getCurrentView().findViewById(R.id.play_button).performClick();
                show("VideoViewActivity", Robolectric.buildActivity(VideoViewActivity.class,
                        waitForStart(main, VideoViewActivity.class)).setup().get());
            }
        }
    }

    // Polls at most 100 rounds. Each round idles the main looper and pops one started intent. An
    // intent for the wanted class returns at once, an empty queue sleeps 100 ms to let background
    // work finish, and any other intent is discarded without sleeping. The wait is therefore
    // bounded at about 10 seconds before the AssertionError.
    private Intent waitForStart(Activity from, Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(from.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(screen.getName())) return started;
            if (started == null) Thread.sleep(100);
        }
        throw new AssertionError(from + " did not open " + screen.getSimpleName());
    }

    private void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // With the w411dp-h891dp-xhdpi qualifier (density 2.0), this is 822 by 1782 pixels.
        // Measuring and laying out exactly at that size gives the unattached decor view real
        // bounds to draw into.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        System.out.println("== " + name);
        print(root);
        // The bitmap is drawn through native graphics mode; PNG compression is lossless, so the
        // quality argument of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // Walks the tree depth-first. A view that is not VISIBLE is skipped together with its whole
    // subtree.
    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            // Prefers the HTML last given to loadDataWithBaseURL; otherwise it uses the last URL
            // loaded.
            String shown = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl();
            if (shown != null) {
                // Drops style blocks, ends a line at each closing tr, and replaces every other tag
                // with a space. For example, "<tr><td>Fajr</td><td>5:10</td></tr>" prints as
                // "[web] Fajr 5:10" after trimming and collapsing whitespace.
                shown = shown.replaceAll("(?s)<style.*?</style>", "").replaceAll("</tr>", "\n").replaceAll("<[^>]*>", " ");
                for (String line : shown.split("\n")) {
                    if (!line.isBlank()) System.out.println("  [web] " + line.trim().replaceAll("\\s+", " "));
                }
            }
        }
        // Only TextViews with non-empty text print, and newlines become spaces so each view stays
        // on one output line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        // Children are printed in index order, so output follows the layout's child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
