/*
 * Edits one prayer's alarm: which adhan sound plays, how far the alarm is offset, and whether the
 * full adhan plays. The activity reads the prayer name from the "namaz" extra and passes it to
 * AlarmPrefsFragment. The fragment copies that prayer's stored values into the generic keys
 * alarm_list, alarm_offset and alarm_full_azan, which the preference XML edits. When one of those
 * keys changes, the listener writes the value back under the prayer-prefixed key, then schedules
 * the next alarm. Several fields are static and shared between the activity and the fragment, so
 * prefsManager must be set in onCreate before the fragment is added.
 */
package zenlator.ramdan.preferences.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.prayeralarm.PrayerAlarms;
import app.prayer.PrayerUtils;
import com.zenlator.RamadanTimes.Main;
import com.zenlator.RamadanTimes.R;
import ramadan.settings.PrayerPrefs;
import zenlator.ramdan.services.BackgroundService;

import java.util.TimeZone;

public class P_Alarm extends AppCompatActivity {

	/**
	 * Number of adhan checkboxes, keyed alarm_list_0 to alarm_list_7; it has to cover every
	 * position that alarmListIndex can return.
	 */
	private static int alarmListCount	= 8;
	private static long timezoneOffsetMillis;
	/**
	 * Set to 0 for fajar, 1 for maghrib and 2 for tahajjud; because it is static, any other prayer
	 * keeps the value left by an earlier fragment.
	 */
	private static int alarmTimeType;
	private static SharedPreferences sharedPreferences;
	private static PrayerPrefs prefsManager;
	private String namaz;
	/**
	 * Recomputed on resume and after offset changes, then handed to scheduleNextAlarm after every
	 * handled preference change.
	 */
	private static long[] alarmTimes;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {



		super.onCreate(savedInstanceState);
		prefsManager = new PrayerPrefs (this);

		setContentView(R.layout.alarm_preferences_layout);
		Bundle extras = getIntent().getExtras();
		// finish only marks the activity to close, so the rest of onCreate still runs.
		if (!extras.containsKey("namaz"))
		{
			finish();
		}
		else
		{
			namaz = extras.getString("namaz");
		}

		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setTitle(namaz + " "+getString (R.string.alarm_label));
		}

		//edge-to-edge
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
		{
			final View content = findViewById (android.R.id.content);

			WindowCompat.setDecorFitsSystemWindows (getWindow(), false);
			ViewCompat.setOnApplyWindowInsetsListener (content,
					P_Alarm::applyWindowInsets
			);
		}

		// The prayer name reaches the fragment as the namazName argument, which
		// onCreatePreferences reads back.
		final Bundle args = new Bundle();
		args.putString ("namazName", namaz);

		final Fragment node = new AlarmPrefsFragment();
		 node.setArguments (args);

		getSupportFragmentManager().beginTransaction()
			.replace (R.id.settings_container, node)
			.commit();

	}//End protected void onCreate(final Bundle savedInstanceState)
	
	/**
	 * Sets side and bottom padding from the system bars and cutout, and top padding from the
	 * status bar alone. The top padding is 0 when root insets are missing.
	 */
	private static WindowInsetsCompat applyWindowInsets(final View v, final WindowInsetsCompat windowInsets)
	{
		final Insets insets = windowInsets.getInsets(
				WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
												);
		
		// Honor the requested padding around any system UI.
		final WindowInsetsCompat insets2 = ViewCompat.getRootWindowInsets(v);
		int top = 0;
		
		if (insets2 != null)
		{
			top = insets2.getInsets (WindowInsetsCompat.Type.statusBars()).top;
		}

		v.setPadding (insets.left, top, insets.right, insets.bottom);
		
		return windowInsets;
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back closes the screen and stores 2 in Main.currentTab; the key event is still passed to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();

			Main.currentTab = 2;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static class AlarmPrefsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		/**
		 * Prayer name from the arguments; it prefixes every per-prayer key, so "fajar" gives
		 * "fajar_alarm_list".
		 */
		private String namaz;

		/**
		 * Gets the index of the alarm list
		 *
		 * @param adhan: Name of the adhan
		 *
		 * @return the index of the list
		 */
		private int alarmListIndex(String adhan) {
			// Maps a stored adhan key to its checkbox position. The empty key and any unknown key
			// both give 0; for example "istanbul" gives 4.
			int position = 0;
			if(adhan.equalsIgnoreCase("")) {
				position = 0;
			} else if(adhan.equalsIgnoreCase("beep")) {
				position = 1;
			} else if (adhan.equalsIgnoreCase("alaqsa")) {
				position = 2;
			} else if (adhan.equalsIgnoreCase("mishari_alafasy")) {
				position = 3;
			} else if (adhan.equalsIgnoreCase("istanbul")) {
				position = 4;
			} else if (adhan.equalsIgnoreCase("masjid_e_nabwi")) {
				position = 5;
			} else if (adhan.equalsIgnoreCase("syria")) {
				position = 6;
			} else if (adhan.equalsIgnoreCase("makkah")) {
				position = 7;
			}
			return position;
		}

		private void setFullAzanEnabled(Boolean enabled) {
			Preference checkboxFullAzan = findPreference("alarm_full_azan");
			if(checkboxFullAzan != null) {
				CheckBoxPreference checkbox = (CheckBoxPreference) checkboxFullAzan;
				checkbox.setChecked(enabled);
			}
		}

		/**
		 * Falls back to defValue when getEntry returns "" or anything throws, including a null result
		 * reaching equals.
		 */
		private void setListPreferenceValue(String listKey, String defValue) {
			Preference preference = findPreference(listKey);
			if(preference != null && preference instanceof ListPreference) {
				try {
					ListPreference listPreference = (ListPreference) preference;
					CharSequence listValue = listPreference.getEntry();
					preference.setSummary(!listValue.equals("") ? listValue : defValue);
				} catch(Exception e) {
					preference.setSummary(defValue);
				}
			}
		}

		/**
		 * Stores the default preferences in the static field that selectAlarmListItem and onPause
		 * use, then starts listening; it is called from both onCreatePreferences and onResume.
		 */
		private void registerPrefsListener() {
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences (requireContext());
			sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		}

		private void saveAlarmOffset(String alarmOffsetKey, String alarmOffset) {
			prefsManager.setStringPref(alarmOffsetKey, alarmOffset);
		}

		private void saveAlarmList(String alarmListKey, String adhan) {
			prefsManager.setStringPref(alarmListKey, adhan);
		}

		private void saveFullAzan(String fullAzanKey, Boolean fullAzan) {
			prefsManager.setBooleanPref(fullAzanKey, fullAzan);
		}

		/**
		 * Detaches the listener while checkboxes change, because setChecked persists and would
		 * re-enter onSharedPreferenceChanged. Exactly one box ends checked: position 3 checks
		 * alarm_list_3 and clears the other seven.
		 */
		private void selectAlarmListItem(int position) {
			if(sharedPreferences != null) {
				sharedPreferences.unregisterOnSharedPreferenceChangeListener (this);
			}
			for(int i = 0; i < alarmListCount; i++) {
				CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("alarm_list_" + i);
				checkBoxPreference.setChecked(position == i);
			}
			if(sharedPreferences != null) {
				sharedPreferences.registerOnSharedPreferenceChangeListener(this);
			}
		}

		@Override
		public void onPause() {
			// sharedPreferences must already be set by registerPrefsListener; a playing adhan preview
			// is dismissed through BackgroundService, as AlarmDialog does, before super runs.
			sharedPreferences.unregisterOnSharedPreferenceChangeListener (this);

			if(PrayerAlarms.isAdhanPlaying()) {
				requireContext().startService(new Intent(requireContext(), BackgroundService.class)
						.setAction("com.zenlator.RamadanTimes.ACTION_DISMISS"));
			}

			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			registerPrefsListener();
			// Recomputed on each resume so that later scheduling uses the current offsets.
			alarmTimes = PrayerAlarms.computeAlarmTimes(requireContext(), prefsManager.getAlarmOffsets(), null);
		}

		@Override
		public void onCreatePreferences(final Bundle bundle, final String rootKey) {
			if (getArguments() != null) {
				Bundle args = getArguments();
				namaz = args.getString("namazName");
			}

			// This prayer's values are read with defaults and copied into the generic keys before
			// the XML is inflated, so the screen shows them. The writes happen before this
			// fragment registers its listener.
			String alarmOffsetDefValue = prefsManager.getStringPrefOr(namaz + "_alarm_offset", getString(R.string.alarm_time));
			String adhan = prefsManager.getStringPrefOr(namaz + "_alarm_list", getString(R.string.no_audio_alarm));
			Boolean fullAzan = prefsManager.getBooleanPrefOr(namaz + "_alarm_full_azan", false);

			//Save the alarm settings for a prayer to the default settings
			prefsManager.setBooleanPref("alarm_full_azan", fullAzan);
			prefsManager.setStringPref("alarm_list", adhan);
			prefsManager.setStringPref("alarm_offset", alarmOffsetDefValue);

			setPreferencesFromResource(R.xml.alarm_prefs, rootKey);

			// Tahajjud swaps in an alternate set of offset entries and values.
			if ((namaz.equalsIgnoreCase("tahajjud")))
			{
				ListPreference listPreference = (ListPreference) findPreference("alarm_offset");
				listPreference.setEntries(R.array.time_offsets_alt);
				listPreference.setEntryValues(R.array.time_offsets_values_alt);
			}

			// A default or unknown adhan key maps to position 0.
			selectAlarmListItem(alarmListIndex(adhan));
			setListPreferenceValue("alarm_offset", getString(R.string.alarm_time));
			setFullAzanEnabled(fullAzan);

			if(namaz.equalsIgnoreCase("fajar")) {
				alarmTimeType = 0;
			} else if(namaz.equalsIgnoreCase("maghrib")) {
				alarmTimeType = 1;
			} else if (namaz.equalsIgnoreCase("tahajjud")) {
				alarmTimeType = 2;
			}

			// user_timezone is parsed as hours, and -100 means unset. When it is unset, dtz is
			// only the local offset from PrayerUtils; otherwise the two are added. For example,
			// 5.5 with a local offset of 0 gives 5.5*3600*1000 = 19,800,000 ms.
			float tz = Float.parseFloat(prefsManager.getStringPref("user_timezone"));
			float localDiff = PrayerUtils.getTimeZoneOffsetHours();
			float dtz = tz != -100 ? tz+localDiff : localDiff;
			if (dtz == Integer.parseInt("-100"))
				dtz = Integer.parseInt("-100");

			timezoneOffsetMillis = (dtz != -100) ?
					(long)(dtz*60.f*60.f*1000.f) : TimeZone.getDefault().getRawOffset();

			// Registered only after all initial writes and checkbox setup are done.
			registerPrefsListener();
	    }

		/**
		 * Called when a prayer alarm has changed.
		 *
		 * @param sharedPreferences Shared preferences on which the listener is invoked.
		 * @param key The prefs key that needs to be set.
		 */
		@Override
	    public void onSharedPreferenceChanged(
				final SharedPreferences sharedPreferences,
				final String key)
	    {
			// Each generic key is saved again under the prayer's prefix; for example alarm_offset
			// for maghrib is stored as maghrib_alarm_offset.
			String prayerName = namaz;
			String prayerKey = prayerName + "_" + key;

			// Whichever branch runs, or if none runs, the handler ends by scheduling the next
			// alarm from alarmTimes.
			if(key != null && key.equalsIgnoreCase("alarm_full_azan")) {
				Boolean fullAzan = sharedPreferences.getBoolean(key, false);
				saveFullAzan(prayerKey, fullAzan);
				setFullAzanEnabled(fullAzan);
			} else if(key.startsWith("alarm_list")) {
				// Keys look like "alarm_list_<index>"
				int adhanPosition = Integer.parseInt(key.substring(11));
				// substring(11) skips the 11 characters of "alarm_list_", so "alarm_list_5" yields
				// 5. getAdhanOption returns the stored key at index 0 and the display title at
				// index 1.
				String[] adhan = PrayerUtils.getAdhanOption(adhanPosition);
				String adhanNameKey = adhan[0];
				String adhanNameTitle = adhan[1];
				String preferenceKey = prayerName + "_alarm_list";

				// Stops any adhan that is already playing before the new one is previewed.
				if(PrayerAlarms.isAdhanPlaying()) {
					PrayerAlarms.stopAdhan();
				}

				//Save the adhan to be played
				saveAlarmList(preferenceKey, adhanNameKey);

				//Save the title of the selected adhan
				prefsManager.setStringPref(preferenceKey +"_title", adhanNameTitle);

				//Save the current alarm time type
				prefsManager.setStringPref("alarm_" + prayerName, adhanNameKey.equalsIgnoreCase("") ?
						"" : String.valueOf(alarmTimeType));

				// The other boxes are cleared with the listener detached, so they do not each fire
				// this handler again.
				selectAlarmListItem(adhanPosition);

				//Play the selected adhan
				PrayerAlarms.startAudioService(requireContext(), adhanNameKey);
			} else if (key.equalsIgnoreCase("alarm_offset")) {
				// Saves the new offset under the prayer key and recomputes the alarm times at
				// once, so the scheduling below uses it.
				saveAlarmOffset(prayerKey, sharedPreferences.getString(key, "0"));
				setListPreferenceValue("alarm_offset", "0");
				alarmTimes = PrayerAlarms.computeAlarmTimes(requireContext(), prefsManager.getAlarmOffsets(), null);
			}

			//Schedule the next alarm
			PrayerAlarms.scheduleNextAlarm(requireContext(), alarmTimes);
		}
	}
}//End public class P_Alarm extends AppCompatActivity
