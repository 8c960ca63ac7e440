/*
 * Covers the calculation-method list P_List, the custom Fajar angle screen and the legacy
 * Preferences screen. setUp stores default calculation settings for both flags, so each test reads
 * known starting values. Choices are made through real views and checked in PrayerPrefs. The
 * "action" extra picks which set, or which single setting, a screen edits.
 */
package zenlator.ramdan.preferences.activity;

import static org.junit.Assert.*;

import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.zenlator.RamadanTimes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ramadan.settings.PrayerPrefs;
import zenlator.ramdan.preferences.Preferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrayerPrefs prefs = new PrayerPrefs(app);

    @Before
    public void defaults() {
        prefs.applyCalculationSettings(false);
        prefs.applyCalculationSettings(true);
    }

    private static View methodRow(P_List screen, String name) {
        ListView list = screen.getListView();
        // Measuring and laying out at 480 by 2000 makes the ListView build its row views so their
        // labels can be searched; a row outside that height would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.calculation_list_row_txt);
            // Rows are matched by their label from string resources, not by position.
            if (t.getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private P_List openList(String action) {
        return Robolectric.buildActivity(P_List.class,
                new Intent(app, P_List.class).putExtra("action", action)).setup().get();
    }

    @Test
    public void choosingCalculationMethodStoresItsParameters() {
        P_List screen = openList("univ_calculation");
        CheckBox ticked = methodRow(screen, app.getString(R.string.method_karachi))
                .findViewById(R.id.calculation_row_checkbox);
        assertTrue(ticked.isChecked());
        assertEquals(View.VISIBLE, ticked.getVisibility());

        methodRow(screen, app.getString(R.string.method_makkah))
                .findViewById(R.id.calculation_row_layout).performClick();
        // Choosing Makkah stores method "3" together with its parameters, e.g. isha angle "0" and
        // magrib offset "90", all under the primary keys.
        assertEquals("3", prefs.getStringPref("user_calculation_methods"));
        assertEquals("0", prefs.getStringPref("isha_angle"));
        assertEquals("18.5", prefs.getStringPref("fajar_angle"));
        assertEquals("90", prefs.getStringPref("magrib_offset"));
        assertEquals("2", prefs.getStringPref("calculated_by"));
        // The same click clears the previously ticked Karachi row.
        assertFalse(ticked.isChecked());
    }

    @Test
    public void alternativeCalculationMethodStoresAlternativeKeys() {
        P_List screen = openList("alternative_univ_calculation");
        methodRow(screen, app.getString(R.string.method_egypt))
                .findViewById(R.id.calculation_row_layout).performClick();
        // The alternative action writes the same kind of parameters under alternative_ and
        // alternative_custom_ keys; Egypt gives method "5".
        assertEquals("5", prefs.getStringPref("alternative_user_calculation_methods"));
        assertEquals("17.5", prefs.getStringPref("alternative_custom_isha_angle"));
        assertEquals("19.5", prefs.getStringPref("alternative_custom_fajar_angle"));
        assertEquals("90", prefs.getStringPref("alternative_custom_magrib_offset"));
        assertEquals("1", prefs.getStringPref("alternative_custom_calculated_by"));
        // The primary method and isha angle keep their defaults, "1" and "18", so the two sets
        // stay apart.
        assertEquals("1", prefs.getStringPref("user_calculation_methods"));
        assertEquals("18", prefs.getStringPref("isha_angle"));
    }

    @Test
    public void customFajarAngleShowsAndStoresValue() {
        prefs.setStringPref("custom_fajar_angle", "16");
        P_customFajarIshaSettings screen = Robolectric.buildActivity(P_customFajarIshaSettings.class,
                new Intent(app, P_customFajarIshaSettings.class).putExtra("action", "custom_fajar_angle")).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        EditTextPreference angle = fragment.findPreference("custom_fajar_angle");
        assertEquals("16", angle.getSummary());

        angle.performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment editor = null;
        // The edit dialog is shown as a DialogFragment added to the activity, so it is found among
        // the fragments; if there are several, the last one is used.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment) editor = (DialogFragment) f;
        AlertDialog dialog = (AlertDialog) editor.getDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("19.5");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Although the preference key is custom_fajar_angle, the saved value is read back from
        // fajar_angle.
        assertEquals("19.5", prefs.getStringPref("fajar_angle"));
        assertEquals("19.5", angle.getSummary());
        // The change listener refuses an empty entry, and fajar_angle keeps "19.5".
        assertFalse(angle.callChangeListener(""));
        assertEquals("19.5", prefs.getStringPref("fajar_angle"));
    }

    @Test
    public void customFajarAngleWithoutActionFinishes() {
        P_customFajarIshaSettings screen = Robolectric.buildActivity(P_customFajarIshaSettings.class).setup().get();
        // Without an "action" extra the screen finishes at once and never adds its fragment.
        assertTrue(screen.isFinishing());
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void legacyPreferencesOpenPrayerPrefs() {
        Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
        assertNotNull(screen.findPreference("user_asr_method"));
        assertNotNull(screen.findPreference("salah_adjustment_isha"));
        // The legacy screen holds seven top-level preferences, including the Asr method and Isha
        // adjustment keys.
        assertEquals(7, screen.getPreferenceScreen().getPreferenceCount());
    }
}
