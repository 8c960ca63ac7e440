/*
 * Lists the prayer calculation methods and saves the user's choice as either the main or the
 * alternative method, depending on the "action" extra. onCreate fills static fields with the list
 * view, prefs helper, utilities, title and item list. It sizes the list to 55% of the screen
 * height and loads items from two parallel string arrays, marking the item whose id matches the
 * stored choice. Tapping a row clears every item's selection and selects the tapped one. It then
 * writes the method id plus the angles and offset that PrayerUtils returns for it. The close image
 * and Back both finish the screen and set Main.currentTab to 2.
 */
package zenlator.ramdan.preferences.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prayer.PrayerUtils;
import com.zenlator.RamadanTimes.Main;
import com.zenlator.RamadanTimes.R;

import calculation.CalculationMethodItem;

import ramadan.settings.PrefKeys;
import ramadan.settings.PrayerPrefs;

import java.util.ArrayList;
import java.util.HashMap;

public class P_List extends ListActivity {

	private static ListView listView;
	private static String selectedCalculation;
	private static PrayerPrefs prefsManager;
	private static PrayerUtils prayerUtils;
	private static TextView titleText;
	/**
	 * Raw list of CalculationMethodItem, shared with the static adapter; each onCreate replaces it
	 * with a new empty list.
	 */
	private static ArrayList calculationItems;
	

	/**
	 * Only the two known actions add items. Any other action leaves the list empty but still sets
	 * an adapter, since the list is never null here.
	 */
	private void loadCalculationMethods(String action) {

			Resources resources = getResources();
			
			if (action.equalsIgnoreCase("univ_calculation")) {

				// Names and ids are parallel arrays: item i pairs name i with id i, so the ids
				// array needs at least as many entries as the names array. The default "1" marks
				// method 1 when nothing is stored.
				String[] calcMethodNames = resources.getStringArray(R.array.calc_methods_names);
				String[] calcMethodIDs = resources.getStringArray(R.array.calc_methods_ids);

				selectedCalculation = prefsManager.getStringPrefOr("user_calculation_methods", "1");

				for(int i=0; i<calcMethodNames.length; i++) {
					calculationItems.add(new CalculationMethodItem(calcMethodNames[i], calcMethodIDs[i], selectedCalculation.equalsIgnoreCase(calcMethodIDs[i])));
				}

				titleText.setText (getString(R.string.universal_method));
			} else if(action.equalsIgnoreCase("alternative_univ_calculation")) {
				String[] calcMethodNames = resources.getStringArray(R.array.calc_methods_names);
				String[] calcMethodIDs = resources.getStringArray(R.array.calc_methods_ids);

				// Same arrays, but the selection comes from the alternative key; both branches set
				// the same title.
				selectedCalculation = prefsManager.getStringPrefOr("alternative_user_calculation_methods", "1");

				for(int i=0; i<calcMethodNames.length; i++) {
					calculationItems.add(new CalculationMethodItem(calcMethodNames[i], calcMethodIDs[i], selectedCalculation.equalsIgnoreCase(calcMethodIDs[i])));
				}

				titleText.setText (getString(R.string.universal_method));
			}

			if(calculationItems != null) {
				setListAdapter(new CalculationAdapter(this, action));
			}

	}

	//Resize the list
	private void resizeListHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// 55% of the screen height; for example 2000 px gives 1100.
		int displayHeight = (int) (metrics.heightPixels * 0.55);
		
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		lp.height= displayHeight;
		
	}

	public void returnToMainTab() {
		
		Intent i = new Intent(this, Main.class);
		i.putExtra ("tab", "2");
		// Closing returns to the previous screen, and Main.currentTab is set to 2.
		finish();
		Main.currentTab = 2;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calculation_methods);

		Bundle bundle = getIntent().getExtras();
		listView = getListView();
		prefsManager = new PrayerPrefs(this);
		titleText = (TextView) findViewById(R.id.lc_top_title);
		calculationItems = new ArrayList();
		prayerUtils = new PrayerUtils(this);

		ImageView backImage = (ImageView)this.findViewById(R.id.img_close);
		
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnToMainTab();
			}
		});
		
		String action = null;
		
		if (bundle.containsKey("action")) {
			action = bundle.getString("action");
		}

		resizeListHeight();
		
		// Items load only when an action extra is present.
		if(action != null && action != "") {
			loadCalculationMethods(action);
		}
		
		titleText.setMovementMethod(new ScrollingMovementMethod());
	}//End protected void onCreate(final Bundle savedInstanceState)

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			new Intent(this, Main.class).putExtra ("tab", "2");
			finish();
			Main.currentTab = 2;
			// Returns false after finishing, so the Back event is not passed to the superclass.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adapter over the static calculationItems; calculationKey holds the action, which decides the
	 * preference keys a tap writes.
	 */
	private static class CalculationAdapter extends BaseAdapter {

		private String calculationKey;
		private LayoutInflater inflater;
		private CheckBox checkBox;
		private Context context;

		public CalculationAdapter(Context ctx, String calculationKey) {
			inflater = LayoutInflater.from(ctx);
			this.calculationKey = calculationKey;
			context = ctx;
		}

		@Override
		public int getCount() {
			return calculationItems.size();
		}

		@Override
		public Object getItem(int position) {
			return calculationItems.get (position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// Rows are recycled through ViewHolder. The click listener is attached once per
			// inflated row, and the checkbox tag is refreshed on every bind so the listener reads
			// the current position.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.calculation_list_row, null);
				viewHolder = new ViewHolder();
				viewHolder.titleView = convertView.findViewById(R.id.calculation_list_row_txt);
				viewHolder.rowLayout = convertView.findViewById(R.id.calculation_row_layout);
				viewHolder.checkBox = convertView.findViewById(R.id.calculation_row_checkbox);
				viewHolder.rowLayout.setOnClickListener(rowClickListener);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			CalculationMethodItem item = (CalculationMethodItem) calculationItems.get(position);

			viewHolder.titleView.setText(item.getName());
			viewHolder.checkBox.setTag(position);
			viewHolder.checkBox.setChecked(item.isSelected());

			// Only the selected row shows its checkbox; the other rows keep the space but hide it.
			viewHolder.checkBox.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);

			return convertView;
		}

		/**
		 * getChildAt only reaches rows that are on screen, so off-screen rows return null and
		 * their views are skipped, but every item's selected flag is still cleared. v is the row
		 * layout, so the tag on its checkbox gives the tapped position.
		 */
		View.OnClickListener rowClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = listView.getCount();

				CheckBox cb = v.findViewById(R.id.calculation_row_checkbox);
				View listItem;
				for(int i = 0; i < count; i++) {
					listItem = listView.getChildAt(i);
					
					if(listItem != null) {
						checkBox = listItem.findViewById(R.id.calculation_row_checkbox);
						checkBox.setChecked(false);
						checkBox.setVisibility(View.INVISIBLE);
					}
					CalculationMethodItem methodItem = (CalculationMethodItem) calculationItems.get (i);
					methodItem.setSelected(false);
				}

				int position = (Integer) cb.getTag();
				CalculationMethodItem item = (CalculationMethodItem) calculationItems.get(position);

				cb.setVisibility (View.VISIBLE);
				cb.setChecked(true);
				item.setSelected(true);

				// For any other key nothing is saved, though the selection still changes on
				// screen.
				if(calculationKey.equalsIgnoreCase("univ_calculation")) {
					saveCalculation(String.valueOf(item.getId()));
				} else if(calculationKey.equalsIgnoreCase("alternative_univ_calculation")) {
					saveAlternativeCalculation(String.valueOf(item.getId()));
				}
			}
		};

		//For alternative calculation methods
		protected void saveAlternativeCalculation(String userCalculationKey) {
			// The id is stored and then read back with a default before parsing, so it has to be
			// an integer string.
			prefsManager.setStringPref ("alternative_user_calculation_methods", userCalculationKey);

			HashMap<String, String> calculationParams = prayerUtils.getCalculationParams(Integer.parseInt(prefsManager.getStringPrefOr("alternative_user_calculation_methods", "4")));

			prefsManager.setStringPref(PrefKeys.alternativeIshaAngleKey, calculationParams.get("isha_angle"));
			prefsManager.setStringPref(PrefKeys.alternativeFajarAngleKey, calculationParams.get("fajar_angle"));
			// The isha_minutes value is stored under the alternative maghrib offset key, and
			// use_isha_angle under alternative_custom_calculated_by.
			prefsManager.setStringPref(PrefKeys.alternativeMagribOffsetKey, calculationParams.get("isha_minutes"));
			prefsManager.setStringPref("alternative_custom_calculated_by", calculationParams.get("use_isha_angle"));
		}

		//For normal calculation methods
		protected void saveCalculation(String userCalculationKey) {
			prefsManager.setStringPref("user_calculation_methods", userCalculationKey);

			// Same steps as the alternative save, but with the main keys and a default of "1";
			// isha_minutes is stored as magrib_offset.
			HashMap<String, String> calculationParams = prayerUtils.getCalculationParams(Integer.parseInt(prefsManager.getStringPrefOr("user_calculation_methods", "1")));

			prefsManager.setStringPref("isha_angle", calculationParams.get("isha_angle"));
			prefsManager.setStringPref("fajar_angle", calculationParams.get("fajar_angle"));
			prefsManager.setStringPref("magrib_offset", calculationParams.get("isha_minutes"));
			prefsManager.setStringPref("calculated_by", calculationParams.get("use_isha_angle"));
		}

		/**
		 * Caches a row's views in the row tag so that recycled rows skip findViewById.
		 */
		static class ViewHolder {
			TextView titleView;
			RelativeLayout rowLayout;
			CheckBox checkBox;
		}
	}//End private static class CalculationAdapter extends BaseAdapter

}
