/*
 * Hosts the prayer_prefs preference screen inside the preferences_layout view; initPreferences and
 * onStart add nothing beyond the superclass behavior.
 */
package zenlator.ramdan.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zenlator.RamadanTimes.R;

public class Preferences extends PreferenceActivity  {

	private void initPreferences() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prayer_prefs);

		setContentView(R.layout.preferences_layout);
		initPreferences();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
