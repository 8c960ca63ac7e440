/*
 * Lets the user enter a city name, longitude and latitude, then stores them as a new location
 * record and as the active prayer location. onCreate creates the location store and prefs helpers,
 * then wires both buttons to one shared click listener. Saving checks the city, then the
 * longitude, then the latitude, and shows only the first failure as a toast. After a successful
 * insert the activity closes itself and starts Main with extras that ask for a location-update
 * dialog. On Android 15 and later it draws edge to edge and pads the content view itself.
 */
package zenlator.ramdan.preferences.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenlator.RamadanTimes.Main;
import com.zenlator.RamadanTimes.R;

import database.AddressResolver;
import locations.CityLocation;
import ramadan.settings.PrayerPrefs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class P_AddCustomLocation extends AppCompatActivity {
  private static Button		saveButton;
  private static Button		cancelButton;
  /**
   * Both helpers are static and assigned in onCreate, so each new instance replaces them;
   * saveLocation relies on them already being set.
   */
  private static AddressResolver locationStore;
  private static PrayerPrefs prefsManager;

  private void initButtons() {		
    saveButton = (Button) findViewById (R.id.lc_save_btn);		
    cancelButton = (Button) findViewById (R.id.lc_cancel_btn);		
				
    saveButton.setOnClickListener(buttonClickListener);		
    cancelButton.setOnClickListener(buttonClickListener);		

  }
	/**
	 * One listener serves both buttons and dispatches on the clicked view's id; any other id is
	 * ignored.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {

		case R.id.lc_cancel_btn :
			finish ();
			break;
		case R.id.lc_save_btn:
		    saveLocation();
			break;
		}
	}
};

  protected void saveLocation() {
    //Validate inputs
    Boolean invalid = false;
	// Every branch that sets invalid also replaces this text, so the toast always names the
	// specific field.
	String errorString = "Unknow Error.";	
    EditText cityEditText = (EditText) findViewById(R.id.lc_city_name_edit_text);		
    EditText lngEditText = (EditText) findViewById(R.id.lc_longitude_edit_text);		
    EditText latEditText = (EditText) findViewById(R.id.lc_latitude_edit_text);		

    String city = cityEditText.getText().toString();
    // Only an empty name is rejected, so a name of spaces passes. Longitude is checked before
    // latitude, so when both are bad only the longitude message appears.
    if(city.length() == 0) {
      invalid = true;
      errorString = "Please Enter City Name.";
    } else if (!isValidNumber(lngEditText.getText().toString())) {
      invalid = true;
      errorString = "Please Enter a valid Longitude.";
    } else if (!isValidNumber(latEditText.getText().toString())) {
      invalid = true;
      errorString = "Please Enter a valid Latitude.";
    }

    if(!invalid) {
      String name = String.valueOf(cityEditText.getText());
      String latitude = String.valueOf(latEditText.getText());
      String longitude = String.valueOf(lngEditText.getText());
      CityLocation location = new CityLocation(name, latitude, longitude);

      // Save new custom location
      long newRecordId = locationStore.addLocation(location);
      // Only a positive id counts as success; otherwise the screen stays open and no message is
      // shown.
      if(newRecordId > 0) {
		  // Both strings already matched isValidNumber, so parseDouble accepts them; for example
		  // "-73.5" becomes -73.5.
		  String[] userPrefs = prefsManager.saveRamadanLocation (
          Double.parseDouble (latitude),
          Double.parseDouble (longitude),
          name);
		      Intent intent = new Intent(this, Main.class);
		      intent.putExtra ("show_location_update_dialog", "show_location_update_dialog");
		      intent.putExtra ("user_pref", userPrefs);
		      // The screen finishes before Main is started; Main receives the dialog flag and the
		      // string array returned by saveRamadanLocation.
		      finish();
		      startActivity(intent);
	  }
    } else {
      Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Accepts digits with an optional leading "-" and fractional part, e.g. "24.86" or "-73.5".
   * Empty input, "+5", ".5" and "5." are all rejected.
   */
  public boolean isValidNumber(String inputString){
   Pattern p = Pattern.compile("^-?[0-9]+(\\.[0-9]+)?$");
   Matcher m = p.matcher(inputString);
   if(m.matches()) {
     return true;
   } else {
     return false;
   }
  }

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_city_layout);
		locationStore = new AddressResolver (this);
		prefsManager = new PrayerPrefs (this);
		MaterialToolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("Add New City");

		// Edge-to-edge handling applies only from API 35; older versions keep the default fitting
		// of system windows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			final View content = findViewById (android.R.id.content);

			WindowCompat.setDecorFitsSystemWindows (getWindow(), false);
			ViewCompat.setOnApplyWindowInsetsListener(content, P_AddCustomLocation::applyWindowInsets);
		}

		initButtons();
	}
	
	/**
	 * Pads the view to clear system bars and the display cutout on the left, right and bottom,
	 * while the top uses the status-bar height alone. If root insets are unavailable the top
	 * padding is 0. The insets are returned unconsumed, so child views still receive them.
	 */
	private static WindowInsetsCompat applyWindowInsets(final View v, final WindowInsetsCompat windowInsets) {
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
}
