/*
 * Exercises the city picker P_userLocation and the custom-city form P_AddCustomLocation end to
 * end. Each test opens a real activity and drives its views. It then checks what landed in
 * PrayerPrefs, in AddressResolver's stored locations, and in the application's started-activity
 * queue. Background tasks are made to run inline and the main looper is idled after each action,
 * so list loading, filtering and deletion finish before the assertions read displayItems.
 */
package zenlator.ramdan.preferences.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlator.RamadanTimes.Main;
import com.zenlator.RamadanTimes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import database.AddressResolver;
import locations.CityLocation;
import locations.HeaderEntry;
import ramadan.settings.PrayerPrefs;

@RunWith(RobolectricTestRunner.class)
public class LocationScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrayerPrefs prefs = new PrayerPrefs(app);

    @Before
    public void runTasksInline() {
        // With this executor AsyncTask work runs on the calling thread, so loading or deleting
        // cities needs only a looper idle and no real background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private P_userLocation open(String action) {
        Intent intent = new Intent(app, P_userLocation.class);
        // Without an action extra the picker saves the primary location; "alternative" makes it
        // write the alternative keys instead, as the second test shows.
        if (action != null) intent.putExtra("action", action);
        P_userLocation screen = Robolectric.buildActivity(P_userLocation.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static List<String> rows(P_userLocation screen) {
        List<String> rows = new ArrayList<>();
        // Headers get a "#" prefix so a test can tell a letter header such as "#A" from a city
        // name in one flat list.
        for (Object o : screen.displayItems)
            rows.add(o instanceof HeaderEntry ? "#" + ((HeaderEntry) o).getTitle() : ((CityLocation) o).getName());
        return rows;
    }

    private static void type(P_userLocation screen, String text) {
        ((EditText) screen.findViewById(R.id.search_box)).setText(text);
        // Idling lets any work posted by the text change finish before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ListView list, String name) {
        // Rows are searched only among laid-out children, so a row beyond the 4000-pixel height is
        // not found and the AssertionError below is thrown.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The null check skips rows that lack this view.
            TextView t = list.getChildAt(i).findViewById(R.id.city_detail_container);
            if (t != null && t.getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private static void tap(ListView list, String name) {
        View v = row(list, name);
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
    }

    private static boolean longPress(ListView list, String name) {
        View v = row(list, name);
        int pos = list.getPositionForView(v);
        // The listener is called directly, and its return value tells whether the long press was
        // handled.
        return list.getOnItemLongClickListener().onItemLongClick(list, v, pos, pos);
    }

    @Test
    public void choosingCityFiltersSavesItAndOpensMain() {
        P_userLocation screen = open(null);
        List<String> all = rows(screen);
        assertEquals(List.of("#A", "Abu Dhabi, AE", "Addis Ababa, ET"), all.subList(0, 3));
        // Letter headers come before the cities they group, e.g. "#B" precedes "Baghdad, IQ".
        assertTrue(all.contains("#B") && all.indexOf("#B") < all.indexOf("Baghdad, IQ"));

        type(screen, "lah");
        assertEquals(List.of("#L", "Lahore, PK"), rows(screen));
        // Matching covers the country code too: "eg" keeps Alexandria, EG and Cairo, EG, each
        // under its own letter header.
        type(screen, "eg");
        assertEquals(List.of("#A", "Alexandria, EG", "#C", "Cairo, EG"), rows(screen));
        // Case is ignored and the space is kept, so "abu dhabi" matches only Abu Dhabi, AE.
        type(screen, "abu dhabi");
        assertEquals(List.of("#A", "Abu Dhabi, AE"), rows(screen));
        type(screen, "mak");

        // a letter header is passed over
        ListView list = screen.findViewById(R.id.listView);
        // The call forces a layout so the list has children; with "mak" the child at position 0 is
        // the "#M" header.
        row(list, "Makkah, SA");
        assertEquals("#M", rows(screen).get(0));
        Dialog shown = ShadowDialog.getLatestDialog();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Comparing the latest dialog before and after the click shows that no dialog was opened.
        assertSame(shown, ShadowDialog.getLatestDialog());

        tap(list, "Makkah, SA");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Makkah, SA", ((TextView) dialog.findViewById(R.id.locationname)).getText().toString());
        dialog.findViewById(R.id.confirmButton).performClick();

        assertEquals("Makkah, SA", prefs.getStringPref("ramadan_user_city"));
        assertEquals("21.3891", prefs.getStringPref("ramadan_user_latitude"));
        // Choosing the city also sets the calculation method, stored as "4" for Makkah, SA.
        assertEquals("4", prefs.getStringPref("user_calculation_methods"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertEquals("show_location_update_dialog", main.getStringExtra("show_location_update_dialog"));
        // The array carries the city name, the method and a third value, "1" here, which the
        // custom-city test shows as "2".
        assertArrayEquals(new String[] {"Makkah, SA", "4", "1"}, main.getStringArrayExtra("user_pref"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alternativeActionSavesAlternativeLocation() {
        P_userLocation screen = open("alternative");
        type(screen, "cairo");
        tap(screen.findViewById(R.id.listView), "Cairo, EG");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();

        assertEquals("Cairo, EG", prefs.getStringPref("alternative_user_city"));
        assertEquals("30.0444", prefs.getStringPref("alternative_salah_user_latitude"));
        assertEquals("31.2357", prefs.getStringPref("alternative_salah_user_longitude"));
        // An empty primary city shows that the alternative choice left the primary keys untouched.
        assertEquals("", prefs.getStringPref("ramadan_user_city"));
        // Null shows that no screen was started, unlike the primary flow, which opens Main.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private P_AddCustomLocation add(String name, String lat, String lng) {
        P_AddCustomLocation screen = Robolectric.buildActivity(P_AddCustomLocation.class).setup().get();
        ((EditText) screen.findViewById(R.id.lc_city_name_edit_text)).setText(name);
        ((EditText) screen.findViewById(R.id.lc_latitude_edit_text)).setText(lat);
        ((EditText) screen.findViewById(R.id.lc_longitude_edit_text)).setText(lng);
        // Tapping save runs the form's checks and, when they pass, stores the city.
        screen.findViewById(R.id.lc_save_btn).performClick();
        return screen;
    }

    @Test
    public void addingCustomCitySavesItAsLocation() {
        // Negative coordinates are accepted, so southern and western points can be entered.
        add("Home Town, PK", "-32.1", "-74.2");

        // A custom city is listed first among the "en" locations and carries type 1.
        CityLocation first = (CityLocation) new AddressResolver(app).getLocations("en").get(0);
        assertEquals("Home Town, PK", first.getName());
        assertEquals(1, first.getType());
        assertEquals("Home Town, PK", prefs.getStringPref("ramadan_user_city"));
        assertEquals("-32.1", prefs.getStringPref("ramadan_user_latitude"));
        assertEquals("-74.2", prefs.getStringPref("ramadan_user_longitude"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertArrayEquals(new String[] {"Home Town, PK", "1", "2"}, main.getStringArrayExtra("user_pref"));
    }

    @Test
    public void invalidCustomCityShowsMessageAndSavesNothing() {
        // Counting the stored locations before and after proves that none of the three rejected
        // forms added a city.
        int cities = new AddressResolver(app).getLocations("en").size();
        add("", "32.1", "74.2");
        assertEquals("Please Enter City Name.", ShadowToast.getTextOfLatestToast());
        // Each form breaks exactly one field, so each toast names that field.
        add("Home Town, PK", "32.1", "east");
        assertEquals("Please Enter a valid Longitude.", ShadowToast.getTextOfLatestToast());
        add("Home Town, PK", "north", "74.2");
        assertEquals("Please Enter a valid Latitude.", ShadowToast.getTextOfLatestToast());

        assertEquals(cities, new AddressResolver(app).getLocations("en").size());
        assertEquals("", prefs.getStringPref("ramadan_user_city"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void longPressDeletesCustomCityButNotBuiltIn() {
        new AddressResolver(app).addLocation(new CityLocation("Home Town, PK", "32.1", "74.2"));
        P_userLocation screen = open(null);
        // Custom cities get their own header, listed before the letter sections.
        assertEquals(List.of("#Custom Cities", "Home Town, PK", "#A"), rows(screen).subList(0, 3));
        ListView list = screen.findViewById(R.id.listView);

        // A long press on a built-in city still returns true, but it shows an error dialog instead
        // of asking to delete.
        assertTrue(longPress(list, "Abu Dhabi, AE"));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_error), shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(longPress(list, "Home Town, PK"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_custom_location), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion completes only after the looper is idled; the list then starts with "#A" again,
        // because the custom header is gone once its only city is removed.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(rows(screen).contains("Home Town, PK"));
        assertEquals("#A", rows(screen).get(0));
        // The resolver no longer returns the deleted city for its own coordinates.
        assertNotEquals("Home Town, PK", new AddressResolver(app).resolveAddress(32.1f, 74.2f));
    }
}
