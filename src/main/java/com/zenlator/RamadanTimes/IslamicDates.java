/*
 * Lists named Hijri dates whose Gregorian equivalents fall in the current Gregorian year. A day
 * adjustment read from preferences shifts every conversion. populateDates converts each date for
 * the Hijri years just before, at and after the current one, then hands the surviving rows to
 * DateAdapter for the list. The screen also has a banner area that shows a promo card until an ad
 * loads and is hidden for premium users, whose status is re-checked on each resume.
 */
package com.zenlator.RamadanTimes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import common.PremiumState;
import hijri.HijriDataSource;
import hijri.HijriDate;
import java.util.ArrayList;
import java.util.Calendar;
import app.prayer.HijriCalendar;
import app.prayer.PrayerUtils;
import ramadan.settings.PrayerPrefs;

public class IslamicDates extends Activity {

    public class DateAdapter extends BaseAdapter {
        private Activity activity;
        private ArrayList items;
        private LayoutInflater inflater = null;

        /**
         * Keeps the caller's list as given, without copying it, and reads rows from it by position
         * in getView.
         */
        public DateAdapter(Activity activity, ArrayList items) {
            this.activity = activity;
            this.items = items;

            this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position)
        {
          // Returns the position rather than the DateItem; getView reads items directly instead of
          // through this.
          return Integer.valueOf(position);
        }
        
        public long getItemId(int position)
        {
          return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent)
        {
          View view = convertView;
          if (convertView == null)
            view = this.inflater.inflate(R.layout.islamic_month_listitem, null);
          view.setBackgroundResource(R.drawable.selector);
          TextView nameText = (TextView) view.findViewById(R.id.name);
          TextView labelText = (TextView) view.findViewById(R.id.label);
          TextView hijriText = (TextView) view.findViewById(R.id.hijri);
          DateItem item = (DateItem) this.items.get(position);
          nameText.setText(item.getName());
          labelText.setText(item.getLabel());
          // The view with id hijri receives the Gregorian text, while the label view shows the
          // Hijri "day month, year" string.
          hijriText.setText(item.getGregorianText());
          return view;
        }
    }

    private static LinearLayout adContainer;
    private AdView adView;
    private boolean adShown = false;
    private static ArrayList dates;
    private static LinearLayout headerContainer;
    private static ListView listView;
    private LicenseChecker billing;
    private static PrayerPrefs prefs;
    private PremiumState premium;

    View promoView;
    private int adjustmentDays;

    private void loadAd() {
        if (PrayerUtils.isAdsEnabled()) {
            // adView exists only when ads are enabled, which is why onDestroy checks it for null.
            adView = new AdView(this);
            String bannerId = getResources().getString(R.string.banner_ad_unit_id);
            adView.setAdUnitId(bannerId);
            adView.setAdSize(AdSize.BANNER);

            // adShown is still false, so the promo card shows until onAdLoaded swaps in the
            // banner. If loading fails, the empty onAdFailedToLoad leaves the promo in place.
            showAdOrPromo(adShown);

            AdListener adListener = new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                }

                @Override
                public void onAdImpression() {
                }

                @Override
                public void onAdLoaded() {
                    adShown = true;
                    showAdOrPromo(adShown);
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClicked() {
                }
            };
            adView.setAdListener(adListener);

            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest ad = builder.build();
            adView.loadAd(ad);
        } else {
            ((ViewGroup) adContainer.getParent()).removeView(adContainer);
        }
    }

    private String formatDate(int day, int monthNum, int year) {
        // monthNum is used directly as the index into HijriCalendar.monthNames. For example, day
        // 1, month 9 and year 1446 give "1 " + monthNames[9] + ", 1446".
        return day + " " + HijriCalendar.monthNames[monthNum] + ", " + year;
    }

    private void populateDates(int year) {
        // Rebuilds the list from scratch on each call, so repeated calls do not accumulate rows.
        dates = new ArrayList();

        Calendar current = Calendar.getInstance();
        int curYear = current.get(Calendar.YEAR);

        HijriDataSource dataSource = new HijriDataSource();

        // Hijri years around the given one can fall into the current Gregorian year
        for (int i = -1; i <= 1; i++) {
            // For a Hijri year of 1446, this converts the dates for 1445, 1446 and 1447. A Hijri
            // year is shorter than a Gregorian one, so the current Gregorian year can hold dates
            // from neighbouring Hijri years.
            int newYear = year + i;

            ArrayList<HijriDate> hijriDates = dataSource.getDates();
            for (HijriDate date : hijriDates) {
                int day = date.getDay();
                int monthNum = date.getMonth();

                // adjustmentDays shifts every conversion by the preference value. Index 2 of the
                // result is the year compared below; the int curYear widens to double for that
                // comparison.
                double[] gregorianCal = HijriCalendar.hijriToGregorianParts(day, monthNum, newYear, adjustmentDays);

                if (gregorianCal[2] == curYear)
                    dates.add(new DateItem(date.getName(), formatDate(day, monthNum, newYear), gregorianCal, date.getExtra()));
            }
        }

        listView.setAdapter(new DateAdapter(this, dates));
    }

    private void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.zenlator.QuranMajeed")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.zenlator.QuranMajeed")));
        }
    }

    private void showAdOrPromo(Boolean bool) {
        adContainer.setVisibility(premium.isPremium() ? View.GONE : View.VISIBLE);

        // Both adView and promoView are only added to adContainer, so removeAllViews first keeps
        // addView from receiving a view that still has a parent.
        if (bool) {
            adContainer.removeAllViews();
            adView.setAlpha(0);
            adContainer.addView(adView);
            adView.animate().alpha(1).setDuration(1000);
        } else {
            Button button = (Button) promoView.findViewById(R.id.button1);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDownloadDialog();
                }
            });
            adContainer.removeAllViews();
            adContainer.addView(promoView);
        }
    }

    public void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(IslamicDates.this);
        builder.setTitle("Download").setMessage("Would you like to visit Play Store to download Quran Majeed App?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openPlayStore();
                dialog.dismiss();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.islamic_dates);

        prefs = new PrayerPrefs(this);

        headerContainer = (LinearLayout) findViewById(R.id.headerContainer);

        TypedValue tv = new TypedValue();
        // When the theme defines actionBarSize, the header matches that height in pixels;
        // otherwise the layout's own height stays.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int headerHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
            params.height = headerHeight;
            headerContainer.setLayoutParams(params);
        }

        String str = prefs.getStringPref("hijri_calendar_days_adjustment");
        // A missing or empty preference means no adjustment. Otherwise the text must parse as an
        // integer, such as "-1" for minus one day, or parseInt throws and onCreate fails.
        adjustmentDays = (str == null || str.equalsIgnoreCase("")) ? 0 : Integer.parseInt(str);

        listView = (ListView) findViewById(R.id.listView1);
        // The current Hijri year is computed with the same adjustment used for each conversion,
        // and listView must be found before populateDates sets its adapter.
        int year = HijriCalendar.getHijriYear(adjustmentDays);
        populateDates(year);

        billing = new LicenseChecker(this);
        premium = new PremiumState(this);

        // adContainer, promoView and premium are all set before loadAd, because showAdOrPromo
        // reads all three.
        adContainer = (LinearLayout) findViewById(R.id.islamic_dates_ad_container);
        promoView = getLayoutInflater().inflate(R.layout.promo_card, null);

        loadAd();
    }

    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        billing.destroy();
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();

        // start() runs before isLicensed() is read.
        billing.start();

        // A licensed user is promoted to premium here and then hidden below. Nothing in this class
        // clears premium.
        if (!premium.isPremium() && billing.isLicensed()) {
            premium.setPremium(true);
        }

        if (premium.isPremium()) {
            // Only hides for premium. A non-premium user keeps whatever visibility showAdOrPromo
            // last set.
            adContainer.setVisibility(View.GONE);
        }
    }

    private class DateItem {
        private double[] gregorianParts;
        private String hijriText;
        private String name;
        private String extra;

        public DateItem(String name, String hijriText, double[] gregorianParts, String extra) {
            this.hijriText = hijriText;
            this.name = name;
            this.gregorianParts = gregorianParts;
            this.extra = extra;
        }

        /**
         * getLabel returns the Hijri "day month, year" string.
         */
        public String getGregorianText() {
            // Formats the stored parts again on each call, which happens every time getView binds
            // this row.
            return HijriCalendar.formatGregorian(this.gregorianParts);
        }

        public String getLabel() {
            return this.hijriText;
        }

        public String getName() {
            return this.name;
        }
    }
}
