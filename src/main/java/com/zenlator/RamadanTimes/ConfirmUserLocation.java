/*
 * Lets the user confirm a location passed in through the launching intent's lat and lng extras,
 * replace it with a GPS fix, or pick one from a selection screen, then saves it through
 * PrayerPrefs and moves on to Main. onCreate reads the extras and wires one click listener to the
 * three buttons. onResume resolves an address for the current coordinates and shows it.
 * Coordinates, the location name, views, prefs and the geocoder are static fields shared by the
 * listener, the dialog and onActivityResult. Request code 100 returns from the system location
 * settings and 101 from the selection screen.
 */
package com.zenlator.RamadanTimes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import app.prayer.LocationService;
import app.prayer.PrayerUtils;
import database.AddressResolver;
import ramadan.settings.PrayerPrefs;
import ramadan.settings.PrefKeys;

import zenlator.ramdan.preferences.activity.P_userLocation;

/**
 * Activity to confirm/change current user location and get user location through
 * GPS/Select from database
 */
public class ConfirmUserLocation extends Activity {
    /**
     * These are static, so each onCreate overwrites them; the handlers read and write these fields
     * rather than passing values to each other.
     */
    private static LocationService gpsTracker;
    private static double latitude, longitude;
    private static String locationName = "";

    /**
     * Assigned in onCreate; onResume and showLocation depend on onCreate having run first.
     */
    private static Button confirmButton, gpsButton, selectButton;
    private static TextView locationText;

    private static PrayerPrefs prefs;
    private static AddressResolver geocoder;


    /**
     * One listener serves all three buttons and dispatches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm_button:
                    // Saves the current coordinates and name and opens Main, which finishes this
                    // activity. The following lines still run, storing the current time in
                    // milliseconds under the first-install key and turning on auto_location.
                    prefs.saveRamadanLocation(latitude, longitude, locationName);
                    openActivity(ConfirmUserLocation.this, Main.class);
                    prefs.setStringPref(PrefKeys.installedFirstTimeKey, String.valueOf(System.currentTimeMillis()));
                    prefs.setBooleanPref("auto_location", true);
                    break;
                case R.id.gps_button:
                    // The synchronized block locks the listener object, not the activity. A new
                    // LocationService is made on each press: with GPS on and a fix already found,
                    // the fix is resolved, saved and Main is opened; with no fix yet, a toast asks
                    // the user to wait or choose manually; with GPS off, the settings dialog is
                    // shown.
                    synchronized (this) {
                        gpsTracker = new LocationService(ConfirmUserLocation.this, true);
                    }
                    if (PrayerUtils.isGpsEnabled(ConfirmUserLocation.this)) {
                        if (gpsTracker.getLocationFound()) {
                            latitude = gpsTracker.getLatitude();
                            longitude = gpsTracker.getLongitude();
                            locationName = resolveAddress();
                            prefs.saveRamadanLocation(latitude, longitude, locationName);
                            openActivity(ConfirmUserLocation.this, Main.class);
                            prefs.setBooleanPref("auto_location", true);
                        } else {
                            String text = "Please wait, GPS request has been sent Or You can select locaiton manually.";
                            Toast.makeText(ConfirmUserLocation.this, text, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        showGpsDialog();
                    }
                    // Stored on every GPS press, whether or not a location was found.
                    prefs.setStringPref(PrefKeys.installedFirstTimeKey, String.valueOf(System.currentTimeMillis()));

                    break;
                case R.id.select_button:
                    Intent intent = new Intent(ConfirmUserLocation.this, P_userLocation.class);
                    // Request 101 is handled in onActivityResult, which reads the lat, lng and loc
                    // extras.
                    startActivityForResult(intent, 101);
                    break;
            }
        }
    };

    /**
     * With both coordinates non-zero and a non-empty address, fills the location_found format with
     * the address and the coordinates, e.g. 24.4667 formatted by 00.00 becomes 24.47. If either
     * coordinate is exactly 0, the not-found text is shown and the confirm button is hidden. A
     * non-zero position with a null or empty address leaves the text as it was.
     */
    private void showLocation(double latitude, double longitude, String address) {
        DecimalFormat df = new DecimalFormat("00.00");
        if (latitude != 0 && longitude != 0) {
            if (address != null && !address.equals("")) {
                String loc = getString(R.string.location_found);
                loc = String.format(loc, address, df.format(latitude), df.format(longitude));
                locationText.setText(loc);
            }
        } else {
            String loc = getString(R.string.gps_not_found);
            locationText.setText(loc);
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Coordinates are narrowed to float for the lookup; a null result becomes the
     * address_not_found string, so this method does not return null.
     */
    private String resolveAddress() {
        String address = geocoder.resolveAddress((float) latitude, (float) longitude);
        if (address == null) {
            address = getString(R.string.address_not_found);
        }
        return address;
    }

    /**
     * Takes half the screen height, rounded down to whole hundreds, then snaps it to 700, 500, 300
     * or 250. Example: 1920 px gives 19 * 50 = 950, so 700; 1000 px gives 500, which is not above
     * 500, so 300.
     */
    private void sizeWindow() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // window height is half the screen height, reduced to fixed steps
        int windowHeight = (metrics.heightPixels / 100) * 50;
        params.height = windowHeight;
        if (windowHeight > 700) {
            params.height = 700;
        } else if (windowHeight > 500) {
            params.height = 500;
        } else if (windowHeight > 300) {
            params.height = 300;
        } else if (windowHeight < 0) {
            params.height = 250;
        } else {
            params.height = 250;
        }

        getWindow().setAttributes(params);
    }

    /**
     * open given activity
     *
     * @param c     activty context
     * @param cname activity class
     */
    public void openActivity(Context c, Class<?> cname) {
        // finish is called before startActivity, but both take effect after control returns, so
        // code after an openActivity call in the caller still runs.
        Intent intent = new Intent(c, cname);
        finish();
        startActivity(intent);
    }

    public void showGpsDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("Select User Location");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Click Settings to enable GPS or to select from Database click on Select Location");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 100 makes onActivityResult try GPS again when the user returns from
                // the location settings.
                startActivityForResult(intent, 100);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // A new LocationService is asked for a fix; if found, the coordinates are shown in a
            // toast and resolved to a name.
            gpsTracker = new LocationService(this, true);
            if (gpsTracker.getLocationFound()) {
                Toast.makeText(this, "lat: " + gpsTracker.getLatitude() + " long: " + gpsTracker.getLongitude(), Toast.LENGTH_SHORT).show();
                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();
                locationName = resolveAddress();
                if (locationName != null && locationName.equalsIgnoreCase("")) {
                    prefs.saveRamadanLocation(gpsTracker.getLatitude(), gpsTracker.getLongitude(), locationName);
                    openActivity(this, Main.class);
                } else {
                    showLocation(latitude, longitude, this.locationName);
                }
            }
        }

        if (requestCode == 101) {

            // With RESULT_OK the returned lat, lng and loc are saved, Main is opened and the
            // install time is stored; a missing coordinate extra defaults to 0.0.
            if (resultCode == RESULT_OK) {
                latitude = data.getDoubleExtra("lat", 0.0);
                longitude = data.getDoubleExtra("lng", 0.0);
                locationName = data.getStringExtra("loc");
                prefs.saveRamadanLocation(latitude, longitude, locationName);
                openActivity(this, Main.class);
                prefs.setStringPref(PrefKeys.installedFirstTimeKey, String.valueOf(System.currentTimeMillis()));
                finish();
            }
            // Any result for request 101, including a cancel, closes this activity.
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // location confirmation dialog
        setContentView(R.layout.confirm_location);
        prefs = new PrayerPrefs(this);
        geocoder = new AddressResolver(this);
        sizeWindow();
        // initialize view controls
        confirmButton = (Button) findViewById(R.id.confirm_button);
        gpsButton = (Button) findViewById(R.id.gps_button);
        selectButton = (Button) findViewById(R.id.select_button);
        locationText = (TextView) findViewById(R.id.text_user_location);

        Bundle data = getIntent().getExtras();
        if (!data.containsKey("lat") || !data.containsKey("lng")) {
            // finish if no data is passed
            finish();
        }
        // These are the coordinates that onResume displays and the confirm button saves.
        latitude = data.getDouble("lat");
        longitude = data.getDouble("lng");

        confirmButton.setOnClickListener(clickListener);
        gpsButton.setOnClickListener(clickListener);
        selectButton.setOnClickListener(clickListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Back finishes the activity and returns false instead of passing the key to the
            // default handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Shown again on each resume because showLocation may have hidden it; the GPS button is
        // hidden on devices without GPS. The address is resolved again each time, so the name
        // saved on confirm matches the one displayed.
        confirmButton.setVisibility(View.VISIBLE);
        if (!PrayerUtils.hasGpsFeature(this))
            gpsButton.setVisibility(View.GONE);
        String address = resolveAddress();
        locationName = address;
        showLocation(latitude, longitude, address);

        super.onResume();
    }
}
