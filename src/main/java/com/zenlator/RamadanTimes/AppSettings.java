/*
 * A preference screen that shows the stored prayer settings as summaries and reacts when they
 * change. onCreate loads the preference XML, creates the PrayerPrefs store and registers the
 * activity as a shared-preference listener, which onDestroy removes. onResume picks the clock
 * pattern from the stored time format and then calls refreshPreferences, which fills every
 * summary, including the next alarm and the per-prayer alarm titles. onSharedPreferenceChanged
 * handles auto location and the Hijri day adjustment, then refreshes the changed key's summary and
 * reschedules alarms. The static fields are shared by all instances, and timeFormatPattern must be
 * set before formatNextAlarm reads it.
 */
package com.zenlator.RamadanTimes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.location.Location;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.prayer.LocationService;
import app.prayer.PrayerUtils;
import app.prayeralarm.PrayerAlarms;
import database.AddressResolver;
import ramadan.settings.PrayerPrefs;

import zenlator.ramdan.preferences.activity.P_userLocation;

@SuppressWarnings("deprecation")
@SuppressLint("SimpleDateFormat")
public class AppSettings extends PreferenceActivity implements OnSharedPreferenceChangeListener {

	private static SharedPreferences sharedPrefs;
	private static String locationsKey = "locations";
	private static PrayerPrefs settingsStore;
	/**
	 * Rebuilt in formatNextAlarm on each call from the current timeFormatPattern, so a changed
	 * clock setting takes effect on the next refresh.
	 */
	private static SimpleDateFormat timeFormatter;
	/**
	 * Set in onResume before refreshPreferences runs, because formatNextAlarm formats with it.
	 */
	private static String timeFormatPattern;
	/**
	 * Holds the times last computed by syncAlarms; updateAlarmSummaries works on its own local
	 * array of the same name.
	 */
	private static long[] alarmTimes;
	/**
	 * Passed when the system location settings screen is opened from the GPS dialog.
	 */
	private final int requestCode = 100;

	/**
	 * Shows an EditTextPreference's text or a ListPreference's chosen entry label; a preference of
	 * any other type, or no match for the key, leaves summaries as they are.
	 */
	private void updateSummary(String key) {
		Preference pref = this.findPreference(key);
		if (pref instanceof EditTextPreference) {
			EditTextPreference editTextPref = (EditTextPreference) pref;
			pref.setSummary(editTextPref.getText());
		} else if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}

	}

	private void updateEditTextSummary(String key) {
		// The cast throws ClassCastException if the key names a preference of another type; only a
		// missing key is tolerated.
		EditTextPreference pref = (EditTextPreference) findPreference(key);
		if (pref != null)
			pref.setSummary(pref.getText());
	}

	private void updateListSummary(String key) {
		ListPreference pref = (ListPreference) findPreference(key);
		if (pref != null)
			pref.setSummary(pref.getEntry());
	}

	/**
	 * When setTitle is true the value replaces the title, otherwise the summary.
	 */
	private void setPreferenceText(String value, String key, Boolean setTitle) {
		Preference pref = findPreference(key);
		if (setTitle)
			pref.setTitle(value);
		else
			pref.setSummary(value);
	}

	/**
	 * The stored value is a 1-based method number, so "3" selects entries[2]; a missing or empty
	 * value falls back to entries[0]. The label goes into the title, not the summary.
	 */
	private void updateCalculationMethod() {
		String calculationMethodSelected = settingsStore
				.getStringPref("user_calculation_methods");

		int calc_method_index = 0;
		if (calculationMethodSelected != null
				&& !calculationMethodSelected.equalsIgnoreCase("")) {
			calc_method_index = Integer.parseInt(calculationMethodSelected) - 1;
		}

		String[] calculation_methods = this.getResources().getStringArray(
				R.array.pref_user_calculation_entries);

		setPreferenceText(calculation_methods[calc_method_index],
				"user_calculation_methods", true);
	}

	/**
	 * Reads the adjustment from hijri_calendar_days_adjustment (default "0") and pushes it into
	 * the list, so the list shows the stored value; the summary reads e.g. "0 " followed by the
	 * days string.
	 */
	private void updateHijriAdjustment(String key) {
		ListPreference pref = (ListPreference) findPreference(key);
		if (pref != null) {
			String hijri_cal_adjustment = settingsStore.getStringPrefOr(
					"hijri_calendar_days_adjustment", "0");
			pref.setValue(hijri_cal_adjustment);
			pref.setSummary(hijri_cal_adjustment + " " + getString(R.string.days));
		}
	}

	private String lookupCityName(double latitude, double longitude) {
		AddressResolver addressResolver = new AddressResolver(this);
		// Coordinates are narrowed to float before lookup; a null result becomes the
		// unknown_address string.
		String cityName = addressResolver.resolveAddress((float) latitude,
				(float) longitude);

		if (cityName == null)
			cityName = this.getString(R.string.unknown_address);
		return cityName;
	}

	/**
	 * Indexes 0, 1 and 2 map to tahajjud, fajar and maghrib. Any other index, including a negative
	 * one, yields the no-alarm text, so alarmTimes is only read at 0..2.
	 */
	private String formatNextAlarm(int nextAlarmIndex, long[] alarmTimes) {
		String prayerName = "";
		switch (nextAlarmIndex) {
		case 0:
			prayerName = getString(R.string.tahajjud);
			break;
		case 1:
			prayerName = getString(R.string.fajar);
			break;
		case 2:
			prayerName = getString(R.string.maghrib);
			break;
		default:
			break;
		}

		if (nextAlarmIndex >= 0) {
			// Pattern "hh:mm a" gives e.g. "04:35 AM"; "kk:mm" counts hours 1 to 24, so midnight
			// prints as "24:00".
			timeFormatter = new SimpleDateFormat(timeFormatPattern,
					Locale.US);
			return prayerName.equalsIgnoreCase("") ? this
					.getString(R.string.no_alarm_) : prayerName + ", "
					+ timeFormatter.format(alarmTimes[nextAlarmIndex]);
		} else
			return this.getString(R.string.no_alarm_);

	}

	/**
	 * The auto_location box is enabled only on devices with a GPS feature, and the manual
	 * locations entry is enabled only while auto location is unchecked, so one source is active at
	 * a time.
	 */
	private void updateAutoLocationState() {

		CheckBoxPreference autoLocation = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference("auto_location");
		autoLocation.setEnabled(PrayerUtils.hasGpsFeature(this));

		Preference selectLocations = this.getPreferenceScreen().findPreference(
				locationsKey);
		selectLocations.setEnabled(!autoLocation.isChecked());

	}

	private void refreshPreferences() {

		Preference selectLocations = this.findPreference(locationsKey);
		// The city saved by saveRamadanLocation or the location picker; the unknown_address string
		// if none is stored.
		String global_city = settingsStore.getStringPrefOr("ramadan_user_city",
				getString(R.string.unknown_address));

		selectLocations.setSummary(global_city);
		selectLocations.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				Intent confirmLocIntent = new Intent(AppSettings.this,
						P_userLocation.class);
				startActivity(confirmLocIntent);
				// This screen is closed after the location picker starts, so it is not left behind
				// that screen.
				AppSettings.this.finish();
				return false;
			}
		});

		updateListSummary("user_timezone");
		updateCalculationMethod();
		updateListSummary("user_time_format");

		updateEditTextSummary("custom_fajar_angle");

		// The on-screen key differs from the stored key; onSharedPreferenceChanged copies the list
		// value across.
		updateHijriAdjustment("hijri_days_adjustment");
		updateListSummary("high_latitudue_fajar_isha_method");

		updateAlarmSummaries();

		updateListSummary("salah_adjustment_fajr");
		updateListSummary("salah_adjustment_maghrib");

		Preference version_pref = findPreference("version_name");
		if (version_pref != null)
			version_pref.setSummary("2.0.7");

	}

	/**
	 * Recomputes the alarm times from the stored offsets only to show them; scheduling is left to
	 * syncAlarms.
	 */
	private void updateAlarmSummaries() {
		long[] alarmTimes = PrayerAlarms.computeAlarmTimes(this, settingsStore
				.getAlarmOffsets(), null);

		int nextAlarmIndex = PrayerAlarms.findNextAlarmIndex(this, alarmTimes);

		String alarmValue = formatNextAlarm(nextAlarmIndex, alarmTimes);
		Preference p = this.findPreference("alarm_setting_next_alarm");
		p.setSummary(alarmValue);

		String fajar_path = "";
		String fajar_title = "";
		// Builds the key "fajar_alarm_list_title"; the maghrib and tahajjud keys below follow the
		// same pattern.
		String fajarSummaryTitle = "fajar" + "_" + "alarm_list" + "_"
				+ "title";
		fajar_title = settingsStore.getStringPrefOr(fajarSummaryTitle, fajar_path);

		String maghrib_path = "";
		String maghrib_title = "";
		String maghribSummaryTitle = "maghrib" + "_" + "alarm_list" + "_"
				+ "title";
		maghrib_title = settingsStore.getStringPrefOr(maghribSummaryTitle, maghrib_path);

		String tahajjud_path = "";
		String tahajjud_title = "";
		String tahajjudSummaryTitle = "tahajjud" + "_" + "alarm_list" + "_"
				+ "title";
		tahajjud_title = settingsStore.getStringPrefOr(tahajjudSummaryTitle,tahajjud_path);

		p = this.findPreference("alarm_setting_fajr_alarm");
		// An empty or missing title shows the no_alarm_title string.
		p.setSummary(fajar_title == null || fajar_title.equalsIgnoreCase("") ? this
				.getString(R.string.no_alarm_title) : fajar_title);

		p = this.findPreference("alarm_setting_maghrib_alarm");
		p.setSummary(maghrib_title == null || maghrib_title.equalsIgnoreCase("") ? this
				.getString(R.string.no_alarm_title) : maghrib_title);

		p = this.findPreference("alarm_setting_tahajjud_alarm");
		p.setSummary(tahajjud_title == null || tahajjud_title.equalsIgnoreCase("")? this
				.getString(R.string.no_alarm_title) : tahajjud_title);
	}

	private void syncAlarms() {
		// Written to the static field so the scheduled times are kept after the method returns.
		alarmTimes = PrayerAlarms.computeAlarmTimes(this, settingsStore
				.getAlarmOffsets(), null);

		// An enabled next alarm is scheduled from the freshly computed times. With none (-1),
		// alarm 0 is cancelled.
		int nextAlarmIndex = PrayerAlarms.findNextAlarmIndex(this, alarmTimes);
		if (nextAlarmIndex != -1)
			PrayerAlarms.scheduleNextAlarm(this, alarmTimes);
		else
			PrayerAlarms.cancelAlarm(this, 0);

	}

	/**
	 * Settings opens the system location source screen; Cancel only dismisses, leaving the manual
	 * location entry to the user.
	 */
	public void showGpsDisabledDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Select User Location");
		builder.setMessage("GPS is not enabled. Click Settings to enable GPS "
				+ "or to select from Database click on Select Location");
		builder.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						Intent callGPSSettingIntent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(callGPSSettingIntent,
								requestCode);
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	boolean gpsPromptShown = false;

	/**
	 * Only passes the result on; nothing reacts to a return from the GPS settings screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
		// Preferences must be loaded before updateAutoLocationState looks them up.
		addPreferencesFromResource(R.xml.pref_settings);

		// The store is created before the listener is registered because every callback reads it.
		settingsStore = new PrayerPrefs(this);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);

		updateAutoLocationState();
	}

	public void onDestroy() {
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		// Stored format 1 selects the 12-hour pattern; any other value selects 24-hour.
		timeFormatPattern = settingsStore.getTimeFormat() == 1 ? "hh:mm a" : "kk:mm";
		refreshPreferences();
		super.onResume();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		String key_auto_location = "auto_location";

		if (key != null && key.equalsIgnoreCase(key_auto_location)) {
			// Read from the shared preferences with true as the default, so a missing value counts
			// as auto location on.
			Boolean autoLocation = sharedPrefs.getBoolean(key_auto_location,
					true);
			Preference selectedLocations = this.getPreferenceScreen()
					.findPreference(locationsKey);
			selectedLocations.setEnabled(!autoLocation);

			// Turning auto location on requests a fix and saves its coordinates with the resolved
			// city name; if no location is found, the GPS dialog is shown instead.
			if (autoLocation) {
				LocationService locationProvider = new LocationService(this,
						true);
				Location curLocation = locationProvider.requestLocation();
				if (curLocation != null) {
					String cityName = lookupCityName(curLocation.getLatitude(),
							curLocation.getLongitude());
					settingsStore.saveRamadanLocation(
							curLocation.getLatitude(),
							curLocation.getLongitude(), cityName);
				} else {
					if (!locationProvider.getLocationFound())
						showGpsDisabledDialog();
				}

			}
		} else if (key != null
				&& key.equalsIgnoreCase("hijri_days_adjustment")) {
			ListPreference hijriSetting = (ListPreference) findPreference(key);

			// Copies the list value to the key that updateHijriAdjustment reads.
			settingsStore.setStringPref("hijri_calendar_days_adjustment",
					hijriSetting.getValue());
		}

		// Runs for every changed key, and alarms are then rescheduled whichever setting changed.
		updateSummary(key);

		syncAlarms();
	}

}
