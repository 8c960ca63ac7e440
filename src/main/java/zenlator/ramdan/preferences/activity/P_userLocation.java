/*
 * Lets the user pick a city from a searchable list loaded through AddressResolver, then saves it
 * as the Ramadan location or, when started with action "alternative", as the alternative location.
 * onCreate reads the action extra, wires the views and starts a LocationLoader; its background
 * result fills allLocations and goes to showList, which rebuilds displayItems with letter headers
 * for the list adapter. Typing in the search box filters allLocations into filteredItems and
 * redraws through the same showList. Tapping a city opens a confirm dialog that writes the prefs,
 * and long-pressing a custom city offers to delete it and then reloads. The back key and the back
 * arrow both go to ConfirmUserLocation when no user location is stored yet, else to Main.
 */
package zenlator.ramdan.preferences.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlator.RamadanTimes.ConfirmUserLocation;
import com.zenlator.RamadanTimes.Main;
import com.zenlator.RamadanTimes.R;

import app.prayer.PrayerUtils;

import locations.CityLocation;
import locations.HeaderEntry;
import locations.ListEntry;

import database.AddressResolver;

import ramadan.settings.ListItemAdapter;
import ramadan.settings.PrayerPrefs;
import ramadan.settings.PrefKeys;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The activity is itself the search box's TextWatcher and the list's item-click listener, so those
 * callbacks are member methods below.
 */
public class P_userLocation extends Activity implements TextWatcher, OnItemClickListener {

    /**
     * Request code checked in onActivityResult; an OK result with it forwards that result's extras
     * to Main.
     */
    private final int mainRequestCode = 1;
    /**
     * Request code for P_AddCustomLocation; an OK result with it reruns LocationLoader so the new
     * city shows up in the list.
     */
    private final int addLocationRequestCode = 2;
    /**
     * Trimmed search text, overwritten on every afterTextChanged call.
     */
    String query;
    /**
     * Starts P_AddCustomLocation for a result, passing the current action extra along unchanged.
     */
    OnClickListener addClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.addButton) {
                Intent confirmScreen = new Intent(P_userLocation.this,
                        P_AddCustomLocation.class);
                confirmScreen.putExtra("action", action);
                startActivityForResult(confirmScreen, addLocationRequestCode);
            }

        }
    };
    private ListView listView;
    private EditText searchBox;
    private Button addButton;
    private AddressResolver locationDatabase;
    /**
     * Static, filled in onCreate before any dialog can open; showLocationDialog uses its width to
     * size the dialog.
     */
    private static DisplayMetrics displayMetrics;
    /**
     * Unfiltered locations that search filters from; LocationLoader first replaces it with an
     * empty list in onPreExecute, then with the database result.
     */
    private ArrayList allLocations;
    /**
     * Rows the adapter shows, headers and cities mixed; showList clears and refills this same
     * object because the adapter was built around it and is only notified, and onItemClick indexes
     * it by adapter position.
     */
    ArrayList displayItems = new ArrayList();
    /**
     * Search matches, rebuilt from allLocations on each text change.
     */
    ArrayList filteredItems = new ArrayList();
    /**
     * Stays null until the first showList call, which creates it and installs the long-press
     * listener once.
     */
    ListItemAdapter adapter = null;
    /**
     * Empty unless the launch intent carries an "action" extra; "alternative" makes the confirm
     * button save the alternative location instead of the Ramadan one.
     */
    private String action = "";

    /**
     * Must run after setContentView so the findViewById calls find the views, and before
     * LocationLoader starts, since the loader and the click handlers use locationDatabase.
     */
    private void initViews() {
        locationDatabase = new AddressResolver(this);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        searchBox = findViewById(R.id.search_box);
        searchBox.addTextChangedListener(this);
        addButton = (Button) findViewById(R.id.addButton);
        addButton.setOnClickListener(addClickListener);

    }

    /**
     * Builds the confirm dialog for one city; the coordinates arrive as text and are parsed to
     * double before the dialog shows, so a non-numeric value throws NumberFormatException here.
     */
    private void showLocationDialog(String name, final String latitude,
                                    String longitude) {

        final Dialog dialog = new Dialog(this,
                R.style.Theme_CustomDialogAnimation);
        dialog.setContentView(R.layout.p_location_dialog);
        // The dialog is 20 pixels narrower than the screen and as tall as its content.
        dialog.getWindow().setLayout(displayMetrics.widthPixels - 20, LayoutParams.WRAP_CONTENT);
        dialog.setTitle(getString(R.string.location_adding_title));

        TextView locationNameTextView = (TextView) dialog
                .findViewById(R.id.locationname);
        TextView lngTextView = (TextView) dialog.findViewById(R.id.longitude);
        TextView latTextView = (TextView) dialog.findViewById(R.id.latitude);

        locationNameTextView.setText(name);
        latTextView.setText(String.valueOf(latitude));
        lngTextView.setText(String.valueOf(longitude));
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Parsed once here; the confirm listener captures these final values.
        final double selectedLongitude = Double.parseDouble(longitude);
        final double selectedLatitude = Double.parseDouble(latitude);
        final PrayerPrefs prayerPrefs = new PrayerPrefs(this);

        Button confirmButton = (Button) dialog
                .findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The match ignores case, so "Alternative" takes this branch too.
                if (action != ""
                        && action.equalsIgnoreCase("alternative")) {
                    // The alternative location is saved and the user stays on this list; only the
                    // dialog closes.
                    prayerPrefs.saveAlternativeLocation(selectedLatitude, selectedLongitude, name);
                    dialog.dismiss();
                } else {
                    // The saved Ramadan location comes back as a String array and goes to Main as
                    // "user_pref", with a flag extra asking Main to show its location update
                    // dialog.
                    String[] locationPrefs = prayerPrefs.saveRamadanLocation(selectedLatitude, selectedLongitude, name);
                    dialog.dismiss();
                    Intent mainScreen = new Intent(
                            P_userLocation.this, Main.class);
                    mainScreen.putExtra("show_location_update_dialog", "show_location_update_dialog");
                    mainScreen.putExtra("user_pref", locationPrefs);
                    // This screen finishes before Main starts, so it is not left on the back
                    // stack.
                    finish();
                    startActivity(mainScreen);
                }
            }
        });
        dialog.show();
    }

    /**
     * setCancelable(false) leaves Yes and No as the only ways to close the prompt.
     */
    protected void showDeleteDialog(final int locationId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_custom_location))
                .setTitle(getString(R.string.delete_dialog_title))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The row is removed in the database by its id, then the whole
                                // list is reloaded so allLocations and the shown rows both lose
                                // the city.
                                locationDatabase.deleteLocation(locationId);
                                new LocationLoader(PrayerUtils.languageCode).execute();
                            }
                        })
                .setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Matching ignores case: "Lahore, Pakistan" matches "lah" by its start and "pakistan" by its
     * ", "-separated end, but not "pak", since the end check needs the whole last part.
     */
    public void afterTextChanged(Editable s) {
        filteredItems.clear();
        query = searchBox.getText().toString();
        query = query.trim();

        // An empty trimmed query or an empty location list shows the full list instead of filtered
        // results.
        if (this.allLocations.size() > 0 && query.length() > 0) {
            Iterator it = this.allLocations.iterator();
            CityLocation c;
            while (it.hasNext()) {
                c = (CityLocation) it.next();
                if (c.getName().toLowerCase().startsWith(query.toLowerCase())
                        || c.getName().toLowerCase().endsWith(", " + query.toLowerCase()))
                    filteredItems.add(c);
            }
            showList(filteredItems);
        } else {
            filteredItems.clear();
            showList(this.allLocations);
        }
    }

    /**
     * Shown by the long-press handler for a category-0 city whose type is not 1, in place of the
     * delete prompt.
     */
    protected void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_error))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * TextWatcher requires this method; filtering is done only in afterTextChanged.
     */
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * TextWatcher requires this method; nothing is done until the edit is complete.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Same routing as the back key: with no stored user location it opens ConfirmUserLocation with
     * int extras lat and lng of 0, otherwise Main; both get tab "2" and this screen finishes
     * first.
     */
    public void openNextScreen() {
        PrayerPrefs p = new PrayerPrefs(this);
        String currentLocation = p.getStringPref(PrefKeys.userLocationKey);
        if (currentLocation.equalsIgnoreCase("")) {
            Intent confirmScreen = new Intent(P_userLocation.this,
                    ConfirmUserLocation.class);
            confirmScreen.putExtra("lat", 0);
            confirmScreen.putExtra("lng", 0);
            confirmScreen.putExtra("tab", "2");
            finish();
            startActivity(confirmScreen);
        } else {
            Intent mainScreen = new Intent(P_userLocation.this, Main.class);
            mainScreen.putExtra("tab", "2");
            finish();
            startActivity(mainScreen);
        }
    }

    /**
     * Shows the list, adding a header before each new initial letter and
     * a single header for custom cities.
     */
    public void showList(ArrayList list) {
        // Cleared in place rather than replaced, so an adapter built on an earlier call sees the
        // new rows after notifyDataSetChanged.
        displayItems.clear();
        char initial;
        boolean customHeaderAdded = false;
        if (list != null && list.size() != 0) {
            String previous = " ";
            CityLocation location;
            for (int i = 0; i < list.size(); i++) {
                location = (CityLocation) list.get(i);
                initial = location.getName().charAt(0);
                // The first row always gets a header, and a type-1 row gets one only if no custom
                // header exists yet. Tracing [Xyz type 1, Abad, Accra, Berlin] gives: custom
                // header, Xyz, "A", Abad, Accra, "B", Berlin.
                if (previous.equalsIgnoreCase(" ") || location.getType() == 1) {
                    if (location.getType() == 0 || !customHeaderAdded) {
                        HeaderEntry h = new HeaderEntry();
                        String text = "";
                        if (location.getType() == 1)
                            text = getString(R.string.custom_city);
                        else
                            text = String.valueOf(initial);
                        h.setTitle(text);
                        displayItems.add(h);
                    }
                    // Only flips from false to true, at the first type-1 row, so later custom rows
                    // add no further header.
                    if (customHeaderAdded == false) {
                        if (location.getType() == 1)
                            customHeaderAdded = true;
                        else
                            customHeaderAdded = false;
                    }
                } else if (!String.valueOf(initial).equalsIgnoreCase(previous)) {
                    HeaderEntry h = new HeaderEntry();
                    h.setTitle(String.valueOf(initial));
                    displayItems.add(h);
                }
                displayItems.add(location);
                // Tracks the initial of the row just added, whatever its type, for the next
                // comparison.
                previous = String.valueOf(initial);
            }
        }
        // First call only: builds the adapter around displayItems and installs the long-press
        // listener; later calls just refresh the adapter.
        if (adapter == null) {
            adapter = new ListItemAdapter(this, displayItems);
            listView.setAdapter(adapter);
            listView
                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        public boolean onItemLongClick(AdapterView parent,
                                                       View view, int position, long id) {
                            boolean longPressHandled = true;
                            // Only a row whose view id is above 0 is read as a city; a category-0
                            // city of type 1 gets the delete prompt with its id, any other
                            // category-0 city gets the error dialog.
                            if (view != null && view.getId() > 0) {
                                CityLocation c = (CityLocation) adapter
                                        .getItem(position);
                                if (c != null
                                        && c.getCategory() == 0) {
                                    if (c.getType() == 1) {
                                        showDeleteDialog(c.getId());
                                    } else
                                        showErrorDialog();
                                } else {
                                    // Returning false leaves the long press unconsumed for rows
                                    // outside category 0.
                                    longPressHandled = false;
                                }
                            }
                            return longPressHandled;
                        }
                    });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A mainRequestCode OK result goes to Main with int extra "tab" 3 plus all extras of the
        // returned intent, and this screen finishes.
        if (requestCode == mainRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Intent resultIntent = new Intent(P_userLocation.this,
                        Main.class);
                resultIntent.putExtra("tab", 3);
                resultIntent.putExtras(data);
                finish();
                startActivity(resultIntent);
            }
        } else if (requestCode == addLocationRequestCode
                && resultCode == Activity.RESULT_OK) {
            new LocationLoader(PrayerUtils.languageCode).execute();
        }
        // The superclass is called for every request code, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.p_user_location);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // action stays "" when there are no extras or no "action" key.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("action"))
                action = extras.getString("action");
            else
                action = "";
        }

        initViews();
        ImageView back_arrow = (ImageView) findViewById(R.id.back_arrow);
        back_arrow.setOnClickListener(new OnClickListener() {
            public void onClick(View i) {
                openNextScreen();
            }
        });

        // Started last, after initViews has created locationDatabase and listView, which the
        // loader and showList use.
        new LocationLoader(PrayerUtils.languageCode).execute();

    }

    /**
     * Runs in three steps: onPreExecute on the main thread empties allLocations and shows a
     * progress dialog, doInBackground queries the database for the captured language code, and
     * onPostExecute hands the result to onLocationsLoaded.
     */
    class LocationLoader extends AsyncTask<Void, Void, ArrayList> {
        ProgressDialog progressDialog;
        String languageCode;

        public LocationLoader(String code) {
            languageCode = code;
        }

        @Override
        protected ArrayList doInBackground(Void... params) {
            // Written from the background thread; until then searches filter the empty list set in
            // onPreExecute.
            allLocations = locationDatabase.getLocations(languageCode);
            return allLocations;
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            onLocationsLoaded(result);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            allLocations = new ArrayList();
            progressDialog = new ProgressDialog(P_userLocation.this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            super.onPreExecute();
        }

        private void onLocationsLoaded(ArrayList Locations) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // With no locations there is nothing to pick, so a message is shown and the screen
            // closes.
            if (Locations == null || Locations.size() == 0) {
                PrayerUtils.showMessage(P_userLocation.this,
                        "Locations list is empty.");
                finish();
            } else {
                showList(Locations);
            }
        }
    }

    /**
     * A tap on a header does nothing. For a city, its name is shown, then the full record is read
     * again from the database using the tapped row view's id and the current language, and the
     * confirm dialog opens with it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ListEntry entry = null;
        try {
            // Position indexes displayItems, which is the list the adapter wraps, so header rows
            // count too.
            entry = ((ListEntry) displayItems.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (entry != null && !entry.isHeader()) {
            PrayerUtils.showMessage(this, ((CityLocation) entry).getName());
            CityLocation location = null;
            try {
                location = locationDatabase.getLocation(
                        view.getId(), PrayerUtils.languageCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showLocationDialog(location.getName(),
                    location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back repeats openNextScreen's routing; the key event still goes on to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PrayerPrefs p = new PrayerPrefs(this);
            String currentLocation = p
                    .getStringPref(PrefKeys.userLocationKey);
            if (currentLocation.equalsIgnoreCase("")) {
                Intent confirmScreen = new Intent(P_userLocation.this,
                        ConfirmUserLocation.class);
                confirmScreen.putExtra("lat", 0);
                confirmScreen.putExtra("lng", 0);
                confirmScreen.putExtra("tab", "2");
                finish();
                startActivity(confirmScreen);
            } else {
                Intent mainScreen = new Intent(P_userLocation.this,
                        Main.class);
                mainScreen.putExtra("tab", "2");
                finish();
                startActivity(mainScreen);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
