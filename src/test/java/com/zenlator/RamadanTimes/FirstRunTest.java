/*
 * Robolectric tests of the first-run flow and location handling. Covered are AppStarter's
 * permission request and its opening of ConfirmUserLocation, the confirm and GPS buttons saving a
 * location and opening Main, LocationService facing a provider that refuses updates, and the
 * methods PrayerPrefs picks from a city's country code. deviceNearLahore, also used by ClockTest,
 * grants permissions and plants a provider fix. opened drains the application's started-activity
 * queue, so each call counts only intents started since the previous drain. Tests that start
 * AppStarter first make AsyncTask bodies run inline on the calling thread.
 */
package com.zenlator.RamadanTimes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

import app.prayer.LocationService;
import ramadan.settings.PrayerPrefs;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    // the location permissions granted, and the provider enabled with a fix near Lahore
    static Application deviceNearLahore(String provider) {
        Application app = RuntimeEnvironment.getApplication();
        // LOCATION_HARDWARE is granted too, because AppStarter asks for it along with the two
        // location permissions, as the request check below shows.
        shadowOf(app).grantPermissions(Manifest.permission.LOCATION_HARDWARE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location device = new Location(provider);
        device.setLatitude(31.55);
        device.setLongitude(74.34);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(provider, true);
        shadowOf(lm).setLastKnownLocation(provider, device);
        return app;
    }

    @Test
    public void firstRunConfirmsNearbyCityAndOpensMain() {
        Application app = deviceNearLahore(LocationManager.NETWORK_PROVIDER);
        // With the executor replaced by Runnable::run, AsyncTask bodies execute immediately on the
        // calling thread, so AppStarter's background work is done by the time the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Robolectric.buildActivity(AppStarter.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfirmUserLocation.class.getName(), confirm.getComponent().getClassName());

        ConfirmUserLocation screen = Robolectric.buildActivity(ConfirmUserLocation.class, confirm).setup().get();
        TextView text = screen.findViewById(R.id.text_user_location);
        // The shown text is passed as the failure message, so a mismatch prints what the screen
        // actually said.
        assertTrue(text.getText().toString(), text.getText().toString().contains("Lahore, PK"));

        screen.findViewById(R.id.confirm_button).performClick();
        PrayerPrefs prefs = new PrayerPrefs(app);
        assertEquals("Lahore, PK", prefs.getStringPref("ramadan_user_city"));
        assertEquals("31.55", prefs.getStringPref("ramadan_user_latitude"));
        assertEquals("74.34", prefs.getStringPref("ramadan_user_longitude"));
        // These are the methods saveRamadanLocation picks for a city ending in PK, as
        // countryCodePicksCalculationAndAsrMethod also checks.
        assertEquals("1", prefs.getStringPref("user_calculation_methods"));
        assertEquals("2", prefs.getStringPref("user_asr_method"));
        assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // checks that the starter opened the confirm screen the given number of times, and returns
    // its last permission request
    private static ShadowActivity.PermissionsRequest opened(AppStarter starter, int confirmScreens) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        int confirms = 0;
        // Drains every queued start and counts only ConfirmUserLocation intents. Intents with no
        // component are skipped.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(ConfirmUserLocation.class.getName())) confirms++;
        }
        assertEquals(confirmScreens, confirms);
        // Returns null when the starter never asked for permissions.
        return shadowOf(starter).getLastRequestedPermission();
    }

    @Test
    public void grantedLocationOpensTheConfirmScreenOnceAndIsNotAskedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppStarter starter = Robolectric.buildActivity(AppStarter.class).setup().get();
        ShadowActivity.PermissionsRequest asked = opened(starter, 0);
        assertArrayEquals(new String[] {Manifest.permission.LOCATION_HARDWARE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        // LOCATION_HARDWARE is for system apps, so it stays denied
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The result grants only the fine and coarse permissions. The confirm screen must open
        // exactly once, and no new request may follow, so the same request object comes back.
        starter.onRequestPermissionsResult(1, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertSame(asked, opened(starter, 1));

        // later starts find the location granted and ask nothing
        assertNull(opened(Robolectric.buildActivity(AppStarter.class).setup().get(), 1));
        // Granting LOCATION_HARDWARE as well changes nothing: there is still no request and no
        // further confirm screen.
        shadowOf(app).grantPermissions(Manifest.permission.LOCATION_HARDWARE);
        assertNull(opened(Robolectric.buildActivity(AppStarter.class).setup().get(), 1));
    }

    @Test
    public void deniedLocationStillOpensTheConfirmScreen() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppStarter starter = Robolectric.buildActivity(AppStarter.class).setup().get();
        ShadowActivity.PermissionsRequest asked = opened(starter, 0);
        // Every permission asked for is denied, whatever their number.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        starter.onRequestPermissionsResult(1, asked.requestedPermissions, denied);
        assertSame(asked, opened(starter, 1));
    }

    @Test
    public void gpsButtonSavesTheFixWhenOpenedWithoutOne() {
        Application app = deviceNearLahore(LocationManager.GPS_PROVIDER);
        // Extras lat 0.0 and lng 0.0 open the screen without a usable position, so the saved city
        // must come from the GPS button reading the planted fix.
        ConfirmUserLocation screen = Robolectric.buildActivity(ConfirmUserLocation.class,
                new Intent(app, ConfirmUserLocation.class).putExtra("lat", 0.0).putExtra("lng", 0.0)).setup().get();
        screen.findViewById(R.id.gps_button).performClick();
        PrayerPrefs prefs = new PrayerPrefs(app);
        assertEquals("Lahore, PK", prefs.getStringPref("ramadan_user_city"));
        assertEquals("31.55", prefs.getStringPref("ramadan_user_latitude"));
        assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noLocationIsFoundWhenUpdatesAreRefusedForWantOfPermission() {
        // a provider is on, but without the location permission the device refuses updates
        Application app = RuntimeEnvironment.getApplication();
        // Every provider reports as enabled, but requestLocationUpdates throws SecurityException,
        // as a device without the permission does.
        LocationManager refusing = new LocationManager(app, new ILocationManager.Default()) {
            @Override
            public boolean isProviderEnabled(String provider) {
                return true;
            }

            @Override
            public void requestLocationUpdates(String provider, long minTimeMs, float minDistanceM,
                                               LocationListener listener) {
                throw new SecurityException("no location permission");
            }
        };
        // LocationService gets the refusing manager for LOCATION_SERVICE and the real
        // application's services for every other name.
        Context context = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return LOCATION_SERVICE.equals(name) ? refusing : super.getSystemService(name);
            }
        };
        // requestLocation must absorb the SecurityException: it returns null and leaves the found
        // flag false.
        LocationService service = new LocationService(context, false);
        assertNull(service.requestLocation());
        assertFalse(service.getLocationFound());
    }

    @Test
    public void countryCodePicksCalculationAndAsrMethod() {
        PrayerPrefs prefs = new PrayerPrefs(RuntimeEnvironment.getApplication());
        // Each result is city, calculation method and Asr method. SA gives 4, EG gives 5, GB and a
        // name with no country part give 2, and PK gives 1 with Asr method 2, even for a
        // three-part name.
        assertArrayEquals(new String[] {"Makkah, SA", "4", "1"}, prefs.saveRamadanLocation(21.4, 39.8, "Makkah, SA"));
        assertArrayEquals(new String[] {"Cairo, EG", "5", "1"}, prefs.saveRamadanLocation(30.0, 31.2, "Cairo, EG"));
        assertArrayEquals(new String[] {"London, GB", "2", "1"}, prefs.saveRamadanLocation(51.5, -0.1, "London, GB"));
        assertArrayEquals(new String[] {"Cairo", "2", "1"}, prefs.saveRamadanLocation(30.0, 31.2, "Cairo"));
        assertArrayEquals(new String[] {"Lahore, Punjab, PK", "1", "2"},
                prefs.saveRamadanLocation(31.5, 74.3, "Lahore, Punjab, PK"));
        // The last call's methods are also the ones left stored in preferences.
        assertEquals("1", prefs.getStringPref("user_calculation_methods"));
        assertEquals("2", prefs.getStringPref("user_asr_method"));
    }
}
