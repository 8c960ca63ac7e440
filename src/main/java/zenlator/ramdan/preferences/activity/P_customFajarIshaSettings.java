package zenlator.ramdan.preferences.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zenlator.RamadanTimes.Main;
import com.zenlator.RamadanTimes.R;
import ramadan.settings.PrayerPrefs;

/**
 * Hosts the custom Fajr angle editor. It finishes without adding the fragment unless an "action"
 * extra is present.
 */
public class P_customFajarIshaSettings extends AppCompatActivity
{
	PrayerPrefs prefsManager;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		prefsManager = new PrayerPrefs(this);

		setContentView(R.layout.custom_fajar_isha_layout);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		if(getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		//edge-to-edge
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
		{
			final View content = findViewById (android.R.id.content);

			WindowCompat.setDecorFitsSystemWindows (getWindow(), false);
			ViewCompat.setOnApplyWindowInsetsListener (content,
					P_customFajarIshaSettings::applyWindowInsets
			);
		}

		Bundle bundle = getIntent().getExtras();
		// This check runs after the inset setup, and return stops the fragment from being added.
		if(bundle == null || !bundle.containsKey("action"))
		{
			finish();
			return;
		}

		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container,
			   new FajarIshaPrefsFragment())
			.commit();
	}//end protected void onCreate(final Bundle savedInstanceState)
	
	private static WindowInsetsCompat applyWindowInsets(final View v, final WindowInsetsCompat windowInsets)
	{
		final Insets insets = windowInsets.getInsets(
				WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
		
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
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();

			Main.currentTab = 2;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Home behaves like back and records tab 2 in Main.currentTab. Returning true consumes the
		// event.
		if (item.getItemId() == android.R.id.home)
			{			
        	finish();
			
			Main.currentTab = 2;
			
        	return true;
			}
		
				
		return super.onOptionsItemSelected(item);
	}

	public static class FajarIshaPrefsFragment extends PreferenceFragmentCompat
	{
		PrayerPrefs prefsManager;

		@Override
		public void onCreatePreferences(final Bundle bundle, final String rootKey)
		{
			prefsManager = new PrayerPrefs (requireContext());

			setPreferencesFromResource(R.xml.custom_fajr_isha_settings, rootKey);

			// Only the Fajr angle preference is wired here.
			setupAngleEditor ("custom_fajar_angle");
		}

		/**
		 * Generic method to setup the angleEditor
		 * @param angleKey key to identify the custom angle
		 */
		private void setupAngleEditor(final String angleKey)
		{
			final EditTextPreference pref = (EditTextPreference) findPreference(angleKey);

			if(pref != null)
			{
				//Show the current value
				pref.setSummary (pref.getText());

				//Setup callback
				pref.setOnPreferenceChangeListener((preference, newValue)->
						saveFajarAngle(preference, newValue)
				);
			}
		}

		/**
		 * A numeric text is stored under "fajar_angle"; any other is refused (false, nothing stored).
		 * The method choice in P_List writes the same key, so whichever is saved last wins.
		 * Returning true lets the preference keep the new value too.
		 */
		private boolean saveFajarAngle(final Preference preference, final Object newValue)
		{
			String angle = String.valueOf (newValue);

			try { Float.parseFloat (angle); } catch (NumberFormatException e) { return false; }

			//	Show the new value
			preference.setSummary (angle);

			//	Save the new value
			prefsManager.setStringPref ("fajar_angle", angle);

			return true;
		}
	}
}
