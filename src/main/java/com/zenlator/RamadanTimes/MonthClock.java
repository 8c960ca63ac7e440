/*
 * Shows one month as an HTML table in a WebView, one row per day with the Gregorian day, a Hijri
 * day and month, and the prayer times at index 0 and 5 under the Fajar and Maghrib headers,
 * computed from values stored in PrayerPrefs. onCreate finds the views, points all five navigation
 * buttons at one click listener, fills the month-name map, derives the row height from screen
 * height and fills the ad box with either a banner or a download prompt. onResume resets the shown
 * month to today, reloads settings into mostly static fields through loadSettings, creates
 * todayCal and then calls showMonth, which sets the title and starts a MonthLoadTask that builds
 * the HTML off the UI thread and loads it. That order matters because building rows reads those
 * static fields and todayCal.
 */
package com.zenlator.RamadanTimes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import calculation.CalcParams;
import calculation.CalcSettings;
import calculation.PrayerCalculator;

import common.PremiumState;

import app.prayer.Logs;
import app.prayer.HijriCalendar;
import app.prayer.PrayerTimes;
import app.prayer.PrayerUtils;

import ramadan.settings.PrayerPrefs;
import ramadan.settings.PrefKeys;

public class MonthClock extends Activity {
    /**
     * Keys 0 to 11 map to month names in Calendar's 0-based order; key 12 maps to January again.
     */
    private static SparseArray monthNames;
    /**
     * Refreshed on every onResume, so the Today button jumps to the month current at the last
     * resume.
     */
    private static Calendar dateNow;
    private static SimpleDateFormat dayFormat;
    private static SimpleDateFormat timeFormat;
    /**
     * currentMonth, currentYear and currentDayOfMonth describe today; they choose which row is
     * highlighted and whether the Today button is shown.
     */
    private static int currentMonth;
    private static int currentYear;
    private static int currentDayOfMonth;
    public static Boolean showingOtherMonth;
    /**
     * Pixel font size for the table, picked from screen width in loadSettings.
     */
    private static int textSize;
    private static PrayerPrefs prefs;
    /**
     * Per-prayer adjustments passed unchanged to the calculator for every day.
     */
    private static int[] salahAdjustments;
    private static Boolean ishaByOffset;
    private static int ishaOffset;
    private static float ishaAngle;
    private static float fajarAngle;
    private static Button next_calendar;
    private static Button previous_calendar;
    private static Button todayDate;
    private static Button calenderIncrement;
    private static Button calenderDecrement;
    /**
     * The alternative* fields and highLatitudeMethod are filled by loadAlternativeSettings and
     * handed to the calculator as one CalcSettings.
     */
    private static float alternativeLatitude;
    private static float alternativeLongitude;
    private static float alternativeTimeZone;
    private static float alternativeFajarAngle;
    private static float alternativeIshaOffset;
    private static float alternativeIshaAngle;
    private static Boolean alternativeIshaByOffset;
    private static int highLatitudeMethod;
    private static int asrMethod;
    private static DisplayMetrics displayMetrics;
    private static Boolean defaultFlag = Boolean.valueOf(true);
    private TextView monthTitle;
    /**
     * Days added to the Hijri date of every row; stored in prefs as a string under
     * "hijri_calendar_days_adjustment".
     */
    private int hijriAdjustment;
    /**
     * One Calendar reused to format each row's day name; it must exist before any row is built.
     */
    private Calendar todayCal;
    private LinearLayout adBox;
    View downloadView;
    private float screenScale;
    private int rowTextSize;
    private LicenseChecker helper;
    private PremiumState premiumState;
    private AdView mAdView;
    /**
     * Set to each day's result in buildMonthRows just before buildDayRow runs, so buildDayRow
     * reads its missing flags from the same day it is formatting.
     */
    private PrayerTimes currentDay;
    private WebView webText;
    private String city;
    private String monthName;
    /**
     * Month (0-based) and year being shown, changed by the navigation buttons.
     */
    private int month;
    private int year;
    private Boolean twelveHourFormat;
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    private boolean adLoaded = false;
    /**
     * Next and Previous wrap the month across years, so month 11 of year Y goes to month 0 of Y+1
     * and month 0 goes back to month 11 of Y-1. Today returns to dateNow's month, and the two
     * Hijri buttons keep the shown month but change the adjustment and redraw it.
     */
    View.OnClickListener dayClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            Boolean redraw = Boolean.valueOf(true);
            switch (view.getId()) {
                case R.id.btnnext_calender:
                    month++;
                    if (month >= 12) {
                        month = 0;
                        year++;
                        break;
                    }
                    break;
                case R.id.btnPrevious_calender:
                    month--;
                    if (month < 0) {
                        month = 11;
                        year--;
                        break;
                    }
                    break;
                case R.id.btn_today_calender:
                    month = MonthClock.dateNow.get(Calendar.MONTH);
                    year = MonthClock.dateNow.get(Calendar.YEAR);
                    break;
                case R.id.btnDecrementCurrentDay:
                    // the hijri adjustment stays within -4..4 days; at the limit nothing is redrawn
                    if (hijriAdjustment - 1 >= -4) {
                        hijriAdjustment--;
                        prefs.setStringPref("hijri_calendar_days_adjustment", String.valueOf(hijriAdjustment));
                        break;
                    }
                    redraw = Boolean.valueOf(false);
                    break;
                case R.id.btnIncrementCurrentDay:
                    if (hijriAdjustment + 1 <= 4) {
                        hijriAdjustment++;
                        prefs.setStringPref("hijri_calendar_days_adjustment", String.valueOf(hijriAdjustment));
                        break;
                    }
                    redraw = Boolean.valueOf(false);
                    break;
            }
            // The Today button is only visible while a month other than the current one is shown.
            MonthClock.showingOtherMonth = Boolean.valueOf((month == MonthClock.currentMonth && year == MonthClock.currentYear) ? false : true);
            if (!MonthClock.showingOtherMonth.booleanValue()) {
                MonthClock.todayDate.setVisibility(View.INVISIBLE);
            } else {
                MonthClock.todayDate.setVisibility(View.VISIBLE);
            }
            if (redraw.booleanValue()) {
                showMonth(month, year);
            }
        }
    };

    /**
     * Raw AsyncTask that builds the month's HTML on a background thread and loads it into the
     * WebView on the UI thread, showing a progress dialog in between.
     */
    private class MonthLoadTask extends AsyncTask {
        private ProgressDialog progress;

        public MonthLoadTask() {
            this.progress = new ProgressDialog(MonthClock.this);
        }

        /**
         * Expects the month in arg0[0] and the year in arg0[1], in the order showMonth passes
         * them.
         */
        protected String loadMonthHtml(Integer... arg0) {
            int month = arg0[0];
            int year = arg0[1];
            return buildHtml(month, year);
        }

        /**
         * Runs on the UI thread; the HTML is loaded with no base URL, and the progress dialog is
         * closed only if it is still showing.
         */
        protected void showHtml(String str) {
            webText.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String str) {
                    super.onPageFinished(webView, str);
                }
            });
            webText.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
            if (this.progress.isShowing()) {
                this.progress.dismiss();
            }
            super.onPostExecute(str);
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return loadMonthHtml((Integer[]) objArr);
        }

        @Override
        protected void onPostExecute(Object obj) {
            showHtml((String) obj);
        }

        @Override
        protected void onPreExecute() {
            // Shows the loading dialog before the background work starts.
            this.progress.setMessage(MonthClock.this.getString(R.string.loading));
            this.progress.show();
            super.onPreExecute();
        }
    }

    /**
     * Computes and formats each day from 1 to the month's length, concatenating the rows into one
     * string; it runs on the task's background thread.
     */
    private String buildMonthRows(int month, int year) {
        int numDays = daysInMonth(month, year);
        String allRows = "";

        for (int day = 1; day <= numDays; day++) {
            Time monthTime = new Time();
            // Time.set takes the day of month, a 0-based month and the year, matching the month
            // used here.
            monthTime.set(day, month, year);
            currentDay = calculateDay(monthTime);
            allRows = allRows + buildDayRow(currentDay, asrMethod);
        }
        return allRows;
    }

    private int daysInMonth(int month, int year) {
        // month is 0-based. For example, February (1) in a leap year gives 29.
        return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Combines the stored user time zone with the device's offset: a stored value of 1 with a
     * device offset of 3 gives 4, while the unset marker gives just the device offset. It then
     * passes location, Asr method, Isha and Fajar settings and the alternative settings to a new
     * PrayerCalculator for that day.
     */
    private PrayerTimes calculateDay(Time time) {
        double userTimeZone = Double.parseDouble(prefs.getStringPref("user_timezone"));
        // -100 marks a time zone the user has not set
        double timeZone = userTimeZone == -100.0d ? PrayerUtils.getTimeZoneOffsetHours() : userTimeZone + PrayerUtils.getTimeZoneOffsetHours();
        CalcSettings settings = new CalcSettings(alternativeLatitude, alternativeLongitude, highLatitudeMethod, alternativeTimeZone,
                alternativeFajarAngle, alternativeIshaAngle, alternativeIshaByOffset, alternativeIshaOffset);
        return new PrayerCalculator().calculate(new CalcParams(latitude, longitude, timeZone, asrMethod, 1, ishaByOffset,
                ishaAngle, fajarAngle, ishaOffset, settings), time, salahAdjustments);
    }

    /**
     * A stored "user_asr_method" of 1 gives method 2; any other number gives 1.
     */
    private int getAsrMethod() {
        return Integer.parseInt(prefs.getStringPref("user_asr_method")) == 1 ? 2 : 1;
    }

    /**
     * Reads all calculation and display settings from prefs into fields. It must run before any
     * month is built, since calculateDay and buildDayRow read those fields.
     */
    private void loadSettings() {
        RelativeLayout content = (RelativeLayout) findViewById(R.id.bottomlay);
        // For example, a width of 600 pixels passes the 600 check but not the 650 one, so the text
        // size is 13.
        if (displayMetrics.widthPixels >= 650) {
            textSize = 14;
        } else if (displayMetrics.widthPixels >= 600) {
            textSize = 13;
        } else if (displayMetrics.widthPixels >= 550) {
            textSize = 12;
        } else if (displayMetrics.widthPixels >= 450) {
            textSize = 11;
        } else {
            textSize = 10;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
        Drawable d = getResources().getDrawable(R.drawable.tablecontent_bg);
        layoutParams.width = displayMetrics.widthPixels;
        // Keeps the background drawable's aspect ratio: a 1080-pixel width with a 400x200 drawable
        // gives a height of 540.
        layoutParams.height = (int) (((double) layoutParams.width) * (((double) d.getIntrinsicHeight()) / ((double) d.getIntrinsicWidth())));
        twelveHourFormat = Boolean.valueOf(prefs.getTimeFormat() == 1);
        // The 24-hour pattern is the one Clock uses.
        timeFormat = new SimpleDateFormat(twelveHourFormat ? "hh:mm a" : "kk:mm", Locale.US);
        asrMethod = getAsrMethod();
        longitude = Double.parseDouble(prefs.getStringPref("ramadan_user_longitude"));
        latitude = Double.parseDouble(prefs.getStringPref("ramadan_user_latitude"));
        city = prefs.getStringPref("ramadan_user_city");
        String hijriStringAdjustments = prefs.getStringPref("hijri_calendar_days_adjustment");
        // An unset or blank adjustment counts as zero days.
        hijriAdjustment = (hijriStringAdjustments == null || hijriStringAdjustments.equalsIgnoreCase("")) ? 0 : Integer.parseInt(hijriStringAdjustments);
        salahAdjustments = prefs.getSalahAdjustments();
        ishaByOffset = Boolean.valueOf(Integer.parseInt(prefs.getStringPref("calculated_by")) == 2);
        ishaAngle = Float.parseFloat(prefs.getStringPref("isha_angle"));
        fajarAngle = Float.parseFloat(prefs.getStringPref("fajar_angle"));
        ishaOffset = Integer.parseInt(prefs.getStringPref("magrib_offset"));
        loadAlternativeSettings();
        TextView locationTextView = (TextView) findViewById(R.id.lable_Location);
        // With no city stored, the coordinates are shown instead, so a latitude of 3.5 appears as
        // "03.50".
        NumberFormat df = new DecimalFormat("00.00");
        if (city == null || city.isEmpty()) {
            locationTextView.setText("lat(" + df.format(latitude) + "), long(" + df.format(longitude) + ")");
        } else {
            locationTextView.setText(city);
        }
    }

    /**
     * The title is taken from the month and year fields, while the task builds the given month and
     * year; callers pass those same fields. monthName is set here before the task starts because
     * buildHtml reads it for the table header.
     */
    private void showMonth(int month, int year) {
        monthName = (String) monthNames.get(this.month);
        monthTitle.setText(monthName + " - " + this.year);
        new MonthLoadTask().execute(new Integer[]{Integer.valueOf(month), Integer.valueOf(year)});
    }

    /**
     * Tries the Play Store app's market URI first; if no activity handles it, it opens the store's
     * web page instead.
     */
    private void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.zenlator.QuranMajeed")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.zenlator.QuranMajeed")));
        }
    }

    /**
     * The box is hidden for premium users and shown otherwise. With showAd set and a network
     * connection, the banner replaces the box's contents and fades in over 1000 ms; with showAd
     * set but no connection, the contents stay as they are. Without showAd, the download view is
     * put in the box, with its button opening the download dialog.
     */
    private void showAdArea(Boolean showAd) {
        this.adBox.setVisibility(premiumState.isPremium() ? View.GONE : View.VISIBLE);
        if (showAd.booleanValue()) {
            if (PrayerUtils.isNetworkConnected(this)) {
                this.adBox.removeAllViews();
                this.mAdView.setAlpha(0.0f);
                this.adBox.addView(this.mAdView);
                this.mAdView.animate().alpha(1.0f).setDuration(1000);
                return;
            }
            return;
        }
        ((Button) this.downloadView.findViewById(R.id.btnsetting)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showDownloadDialog();
            }
        });
        this.adBox.removeAllViews();
        this.adBox.addView(this.downloadView);
    }

    /**
     * Builds a full HTML page: inline CSS sized by textSize and rowTextSize, a header row with the
     * month name and three localized headers, the day rows, and a script that scrolls to the
     * element with id current-day. Only today's row gets that id. The script runs because
     * JavaScript is enabled on the WebView in onCreate.
     */
    private String buildHtml(int month, int year) {
        return "<html><head><style>tr:nth-child(odd) {background-color: #E3E3DE;} table{font-size:" + textSize + "px; margin:0px;font face:verdana}table th{width:12%; background-color:#1F3008;}tr.current-day{background-color:#254D2A;color:#FFFFFF}" + ".25_width{width:24%;} .26_width{width:25%;} .24_width{width:23%;}" + ".datarow{height:" + rowTextSize + "px}</style></head><body><table width='100%' border='0'><tr style='background-color:#CF6730;color:#FFFFFF; height:" + rowTextSize + "px'><th scope='col' class='26_width'>" + monthName + "</th>" + "<th scope='col' class='26_width'>" + getString(R.string.starts) + "</th>" + "<th scope='col' class='24_width'>" + getString(R.string.ramadan_header_fajar) + "</th>" + "<th scope='col' class='24_width'>" + getString(R.string.ramadan_header_maghrib) + "</th></tr>" + buildMonthRows(month, year) + "</table>" + "<script language=\"javascript\">document.getElementById(\"current-day\").scrollIntoView(); </script></body></html>";
    }

    private void setupAds() {
        // The ads flag is true only while no media is playing; ads are set up only then.
        PrayerUtils.setAdsEnabled(!prefs.isMediaPlaying());
        // Ads are only set up while "Nido_Pledged" is "0"; an unset value counts as "0".
        if (new PrayerPrefs(getApplicationContext()).getStringPrefOr("Nido_Pledged", "0").equals("0")) {
            if (PrayerUtils.isAdsEnabled()) {
                // A new banner is created each time this runs, using the ad unit id from
                // resources.
                mAdView = new AdView(this);
                String adUnitId = getResources().getString(R.string.ad_unit_id);
                mAdView.setAdUnitId(adUnitId);
                mAdView.setAdSize(AdSize.BANNER);
                // adLoaded is still false at this point, so the download view shows until the
                // listener's onAdLoaded() sets it and swaps the ad in.
                showAdArea(adLoaded);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                    }

                    @Override
                    public void onAdImpression() {
                    }

                    @Override
                    public void onAdLoaded() {
                        adLoaded = true;
                        showAdArea(adLoaded);
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                mAdView.loadAd(adRequestBuilder.build());
            } else {
                ((ViewGroup) adBox.getParent()).removeView(adBox);
            }
        }
    }

    /**
     * Builds one table row for one day. Today's row gets the current-day id and class used by the
     * CSS and the scroll script. Each time is prefixed with '>' if it was negative and '*' if the
     * calculator flagged it missing. On any exception it logs the error and returns whatever part
     * of the row was already built, possibly an empty string.
     */
    private String buildDayRow(PrayerTimes dayTimes, int asr) {
        String cssClass;
        if (dayTimes.day == currentDayOfMonth && dayTimes.year == currentYear && dayTimes.month == currentMonth) {
            cssClass = "current-day";
        } else {
            cssClass = "";
        }
        // Uses the device's default locale, so day names follow the system language while times
        // use Locale.US.
        dayFormat = new SimpleDateFormat("dd- EEEE");
        String row = "";
        try {
            double fajar = dayTimes.times[0];
            double maghrib = dayTimes.times[5];
            boolean fajarNegative = fajar < 0.0d;
            boolean maghribNegative = maghrib < 0.0d;
            // negative times are shown as positive ones marked with '>'
            if (fajar < 0.0d) {
                fajar *= -1.0d;
            }
            if (maghrib < 0.0d) {
                maghrib *= -1.0d;
            }
            String fajarPrefix = fajarNegative ? ">" : "";
            String maghribPrefix = maghribNegative ? ">" : "";
            // Calendar takes the 0-based month, the same as the row's month.
            todayCal.set(dayTimes.year, dayTimes.month, dayTimes.day);
            String dayText = dayFormat.format(todayCal.getTime());
            String hijriDate = HijriCalendar.formatDayAndMonth(dayTimes.day, dayTimes.month, dayTimes.year, hijriAdjustment);
            row = "<tr id = '" + cssClass + "' class='datarow " + cssClass + "'><td style='font-size:" + textSize + "'>" + dayText + "</td>";
            row = row + "<td>" + hijriDate + "</td>";
            row = row + "<td>" + fajarPrefix + (currentDay.missing[0] ? "*" : "") + timeFormat.format(PrayerUtils.toDate(fajar)) + "</td>";
            row = row + "<td>" + maghribPrefix + (currentDay.missing[5] ? "*" : "") + timeFormat.format(PrayerUtils.toDate(maghrib)) + "</td>";
            return row + "</tr>";
        } catch (Exception e) {
            Logs.logInfo("SetNamazTime: " + e.toString());
            e.printStackTrace();
            return row;
        }
    }

    /**
     * Loads the alternative calculation settings. Defaults apply when a key is unset: both angles
     * 18, Maghrib offset 90, high-latitude method 3, time zone 0; the alternative latitude and
     * longitude have no default. The by-offset flag reads the same "calculated_by" key as
     * ishaByOffset, defaulting to "1" (not by offset).
     */
    private void loadAlternativeSettings() {
        alternativeLongitude = Float.parseFloat(prefs.getStringPref(PrefKeys.alternativeLongitudeKey));
        alternativeLatitude = Float.parseFloat(prefs.getStringPref(PrefKeys.alternativeLatitudeKey));
        alternativeIshaByOffset = Boolean.valueOf(Integer.parseInt(prefs.getStringPrefOr("calculated_by", "1")) == 2);
        alternativeIshaAngle = Float.parseFloat(prefs.getStringPrefOr(PrefKeys.alternativeIshaAngleKey, "18"));
        alternativeFajarAngle = Float.parseFloat(prefs.getStringPrefOr(PrefKeys.alternativeFajarAngleKey, "18"));
        alternativeIshaOffset = Float.parseFloat(prefs.getStringPrefOr(PrefKeys.alternativeMagribOffsetKey, "90"));
        highLatitudeMethod = Integer.parseInt(prefs.getStringPrefOr("high_latitudue_fajar_isha_method", "3"));
        alternativeTimeZone = Float.parseFloat(prefs.getStringPrefOr("alternative_time_zone", "0"));
    }

    /**
     * Yes opens the store through openPlayStore and then closes the dialog; No only closes it.
     */
    public void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Download").setMessage("Would you like to visit Play Store to download Quran Majeed App?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openPlayStore();
                dialog.dismiss();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up after the layout is set; the listener, month map, ad box and
        // download view all depend on them.
        setContentView(R.layout.month_clock);

        prefs = new PrayerPrefs(this);
        helper = new LicenseChecker(this);
        premiumState = new PremiumState(this);

        // A placeholder 12-hour format; loadSettings replaces it in onResume according to the
        // user's time-format preference.
        timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        next_calendar = (Button) findViewById(R.id.btnnext_calender);
        previous_calendar = (Button) findViewById(R.id.btnPrevious_calender);
        todayDate = (Button) findViewById(R.id.btn_today_calender);
        calenderIncrement = (Button) findViewById(R.id.btnIncrementCurrentDay);
        calenderDecrement = (Button) findViewById(R.id.btnDecrementCurrentDay);
        webText = (WebView) findViewById(R.id.web_text);
        webText.getSettings().setJavaScriptEnabled(true);
        monthTitle = (TextView) findViewById(R.id.lable_CalenderMonth);

        todayDate.setOnClickListener(dayClickListener);
        next_calendar.setOnClickListener(dayClickListener);
        previous_calendar.setOnClickListener(dayClickListener);
        calenderIncrement.setOnClickListener(dayClickListener);
        calenderDecrement.setOnClickListener(dayClickListener);

        monthNames = new SparseArray(12);
        monthNames.append(0, "January");
        monthNames.append(1, "February");
        monthNames.append(2, "March");
        monthNames.append(3, "April");
        monthNames.append(4, "May");
        monthNames.append(5, "June");
        monthNames.append(6, "July");
        monthNames.append(7, "August");
        monthNames.append(8, "September");
        monthNames.append(9, "October");
        monthNames.append(10, "November");
        monthNames.append(11, "December");
        // Key 12 wraps back to January.
        monthNames.append(12, "January");
        adBox = (LinearLayout) findViewById(R.id.adBoxLL);
        downloadView = getLayoutInflater().inflate(R.layout.customdata2, null);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Row height scales with screen height: for example, 1100 pixels gives scale 2.0, so
        // rowTextSize is 26.
        int h = displayMetrics.heightPixels;
        if (h >= 1200) {
            screenScale = 2.5f;
        } else if (h >= 1000) {
            screenScale = 2.0f;
        } else if (h >= 850) {
            screenScale = 1.5f;
        } else {
            screenScale = 1.0f;
        }
        rowTextSize = (int) (screenScale * 13.0f);
        // Called last because it needs adBox and downloadView, which are created above.
        setupAds();
    }

    @Override
    public void onDestroy() {
        // mAdView is only created when ads are set up, so it can be null here.
        if (this.mAdView != null) {
            this.mAdView.destroy();
        }
        this.helper.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The date is re-read on every resume, so a screen resumed on a later day highlights the
        // new day.
        dateNow = Calendar.getInstance();
        PrayerUtils.setAdsEnabled(!prefs.isMediaPlaying());
        this.adBox.setVisibility(!PrayerUtils.isAdsEnabled().booleanValue() ? View.INVISIBLE : View.VISIBLE);
        this.helper.start();
        // A positive license check from the helper marks the user as premium, and premium hides
        // the ad box.
        if (!premiumState.isPremium() && this.helper.isLicensed()) {
            premiumState.setPremium(true);
        }
        if (premiumState.isPremium()) {
            adBox.setVisibility(View.GONE);
        }
        currentDayOfMonth = dateNow.get(Calendar.DAY_OF_MONTH);
        currentMonth = dateNow.get(Calendar.MONTH);
        int nowYear = dateNow.get(Calendar.YEAR);
        currentYear = nowYear;
        // Each resume goes back to the current month, discarding any navigation done before.
        this.month = currentMonth;
        this.year = nowYear;
        showingOtherMonth = Boolean.valueOf(false);
        // Settings are loaded and todayCal created before showMonth, since building rows reads
        // both.
        loadSettings();
        todayCal = Calendar.getInstance();
        showMonth(this.month, this.year);
        super.onResume();
    }
}
