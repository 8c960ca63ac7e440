/*
 * A launcher activity that checks location permissions, opens the city database and then routes
 * the user. onCreate creates the settings store, checks or requests the location permissions and
 * sets the default language. Once permissions are settled, LoadSettingsTask opens the database in
 * the background. Then, on a first run with no saved location, it applies default settings and
 * opens ConfirmUserLocation; otherwise it starts Main and closes itself. onPostExecute runs on the
 * main thread after onCreate returns, so initSettings has already run by then.
 */
package com.zenlator.RamadanTimes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.prayer.LocationService;
import app.prayer.PrayerUtils;
import app.prayeralarm.PrayerAlarms;
import database.CityDatabase;
import ramadan.settings.PrayerPrefs;
import ramadan.settings.PrefKeys;

public class AppStarter extends Activity {

	private static PrayerPrefs settingsStore;
	private static LocationService locationHelper;
	String[] permissions;
	private static CityDatabase cityDatabase;

	private void saveDeviceType() {
		// Stores whether the device is an Amazon Kindle under this exact key, which readers must
		// use as spelled.
		settingsStore.setBooleanPref("is_deivce_amazon",
				PrayerUtils.isAmazonKindle());
	}

	private void openConfirmLocation(LocationService locationHelper) {
		Intent confirmLocIntent = new Intent(AppStarter.this,
				ConfirmUserLocation.class);

		confirmLocIntent.putExtra("lat", locationHelper.getLatitude());
		confirmLocIntent.putExtra("lng", locationHelper.getLongitude());
		// Clears any activities above an existing ConfirmUserLocation instead of stacking a new
		// one.
		confirmLocIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(confirmLocIntent);
	}

	/**
	 * getReadableDatabase forces the database to open, or be created, now. The method itself
	 * returns true; a failure surfaces as an exception, which doInBackground turns into false.
	 */
	private Boolean openCityDatabase() {
		cityDatabase = new CityDatabase(this);
		cityDatabase.getReadableDatabase();
		return true;
	}

	private void initSettings() {
		settingsStore.setDefaultLanguage();
		PrayerUtils.defaultLanguage = settingsStore
				.getStringPref(PrefKeys.defaultLanguageKey);

	}

	public void startActivityAndFinish(Context context, Class<?> cls) {

		Intent startIntent = new Intent(context, cls);
		finish();
		startActivity(startIntent);
	}

	/**
	 * Collects every ungranted permission, stopping at the first null entry; afterwards permission
	 * and result refer to the last entry checked. If that permission was already requested, or
	 * nothing is missing, loading goes on; otherwise the missing ones are requested with code 1.
	 * For example, on first launch fine and coarse location are missing, so the request dialog is
	 * shown.
	 */
	public void requestLocationPermissions(Context context,
			String[] permissions, Activity activity) {
		List<String> missingPermissions = new ArrayList<String>();
		String permission = null;
		int result = 0;
		for (int i = 0; i < permissions.length; i++) {
			permission = permissions[i];
			if (permission == null)
				break;
			result = context.checkSelfPermission(permission);
			if (result != PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(permission);
			}
		}
		// stored per permission; false once the permission has been requested
		boolean permissionAsked = settingsStore.getBooleanPrefOr(permission,
				true);
		if (!permissionAsked) {

			if (result == PackageManager.PERMISSION_DENIED) {
				// The toast appears only when the system will not show a rationale, i.e. the user
				// declined further prompts.
				if (!activity.shouldShowRequestPermissionRationale(permission)) {

					Toast.makeText(context,
							"Permission not granted. Cannot access location from GPS.",
							Toast.LENGTH_SHORT).show();
				}
				new LoadSettingsTask().execute();
			} else {
				new LoadSettingsTask().execute();
			}
		} else if (missingPermissions.isEmpty()) {
			new LoadSettingsTask().execute();
		} else {
			activity.requestPermissions(missingPermissions
					.toArray(new String[missingPermissions.size()]), 1);
			settingsStore.setBooleanPref(permission, false);
		}
	}

	private class LoadSettingsTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The tahajjud alarm offset is stored as the string "-60".
		 */
		private void applyDefaultSettings() {

			settingsStore
					.applyCalculationSettings(false);

			settingsStore
					.applyCalculationSettings(true);
			settingsStore.resetMaxId();
			settingsStore.setStringPref(
					"tahajjud_alarm_offset", "-60");
			settingsStore.clearMediaPlaying();
			settingsStore.setBooleanPref(
					"important_islamic_day_notifications", true);
			NotificationCreator.start(AppStarter.this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// wait needs the monitor of the object it is called on, so without this block
				// wait(200) would throw IllegalMonitorStateException.
				synchronized (this) {
					Boolean dBCreated = openCityDatabase();
					try {
						wait(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return dBCreated;
				}
			} catch (Exception e) {
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// An empty stored user location marks a first run.
			if (settingsStore.getStringPref(PrefKeys.userLocationKey)
					.equalsIgnoreCase("")) {
				saveDeviceType();

				synchronized (this) {
					locationHelper = new LocationService(AppStarter.this, true);
				}
				applyDefaultSettings();
				openConfirmLocation(locationHelper);
				
			} else {
				startActivityAndFinish(AppStarter.this, Main.class);
			}

			// Runs on both paths, so Islamic date alarms are scheduled on every launch.
			PrayerAlarms.scheduleIslamicDates(AppStarter.this);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activirty_starter);

		settingsStore = new PrayerPrefs(this);

		// Order matters: the asked flag is kept for the last entry, ACCESS_COARSE_LOCATION.
		permissions = new String[] {
				Manifest.permission.LOCATION_HARDWARE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION };
		requestLocationPermissions(this.getApplicationContext(),
				permissions, this);

		initSettings();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 1:
			// Only the last grant result is checked, that of the permission the asked flag is kept
			// for. On denial, the permission check runs again and goes on without the location.
			if (grantResults.length > 0
					&& grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {

				new LoadSettingsTask().execute();

			} else {
				requestLocationPermissions(this.getApplicationContext(),
						permissions, this);
			}
			return;
		}

	}

	@Override
	protected void onStop() {

		// Null until doInBackground has opened the database.
		if (cityDatabase != null)
			cityDatabase.close();

		super.onStop();
	}

}
