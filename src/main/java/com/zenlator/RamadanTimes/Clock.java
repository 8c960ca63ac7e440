/*
 * Shows the day's prayer times on an analog clock face, with colored arcs and markers for two
 * prayer codes and a countdown to the second one. On each resume, loadPrayerData reads
 * coordinates, angles and time zone settings from preferences and runs computePrayerTimes.
 * updateDisplay then builds the clock, text, arcs, markers and countdown from that result. When
 * the countdown ends, refreshHands picks the indexes again from the same times and redraws, and a
 * new countdown starts, so the display moves on without another resume. Most views, the prayer
 * times and the timer live in static fields that each onCreate and resume overwrite.
 */
package com.zenlator.RamadanTimes;

import com.google.android.gms.ads.AdView;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.prayer.ArcView;
import app.prayer.ClockView;
import app.prayer.LocationService;
import app.prayer.Logs;
import app.prayer.PrayerTimes;
import app.prayer.PrayerUtils;

import arc.ArcParams;

import common.PremiumState;

import calculation.CalcParams;
import calculation.CalcSettings;
import calculation.PrayerCalculator;

import ramadan.settings.PrayerPrefs;
import ramadan.settings.PrefKeys;

public class Clock extends Activity implements PermissionManager.PermissionCallback, LoaderManager.LoaderCallbacks<Cursor>
{
  Locale
    locale = Locale.getDefault();

  /**
   * Worked out once from the locale captured when the instance is created; updateDisplay uses it
   * to hide the countdown views and skip the timer.
   */
  boolean
    isArabic = locale.getLanguage ().equals ("ar");

  private PrayerUtils
    prayerUtils;

  private static PrayerPrefs
    prayerPrefs;

  /**
   * Prayer codes are 1-based, so a code's time is times[code - 1]. The secondary code is whatever
   * nextPrayerCode returns for the primary one. Both start at 0, which clearMarker and drawMarker
   * ignore, so the first clearing pass does nothing.
   */
  private int
    primaryIndex,
    secondaryIndex,
    primaryAdjust,
    secondaryAdjust;

  private RelativeLayout
    clockFace,
    clockContainer;

  private LinearLayout
    bottomBar;

  private Date
    firstTime,
    lastTime;

  private Boolean
    is12Hour,
    networkReady;

  private String
    cityName;

  /**
   * Both default to 0.0. If parsing in loadPrayerData fails, they keep their earlier values, and
   * bindTextViews shows them as coordinates when no city name is stored.
   */
  private double
    userLongitude,
    userLatitude = 0.0;

  private static Date
    now;

  private LicenseChecker
    licenseChecker;

  private PremiumState
    premiumState;

  private static PrayerTimes
    prayerTimes;

  private LocationService
    locationService;

  private static TextView
    firstTimeText,
    lastTimeText,
    dateText,
    locationText;

  /**
   * Per-prayer adjustments from preferences, handed unchanged to the calculator in
   * computePrayerTimes.
   */
  private static int
    salahAdjustments[];

  /**
   * Packed into the CalcSettings given to the calculator; a time zone of -100 is replaced by the
   * device offset before use.
   */
  private static float
    alternativeLongitude,
    alternativeMagribOffset,
    alternativeLatitude,
    alternativeTimeZone,
    alternativeIshaAngle,
    alternativeFajrAngle;

  private static Boolean
    ishaByOffset,
    alternativeIshaByOffset;

  private static float
    magribOffset,
    ishaAngle,
    fajrAngle;

  private static int
    highLatMethod;

  /**
   * A single static timer. startCountdown cancels any earlier one before replacing it, and onPause
   * and onStop cancel it, so ticks never run against a paused screen.
   */
  private static CountDownTimer
    countdownTimer;

  private static int
    viewWidth,
    viewHeight;

  private static TextView
    countdownView,
    nextPrayerName,
    nextPrayerLabel;

  private static FrameLayout
    clockFrame;

  private static DisplayMetrics
    displayMetrics;

  private static TextView
    notificationButton;

  /**
   * Set in onCreate from the screen width and used only to size the marker view in drawMarker,
   * e.g. 15 * 2.0 gives a 30-pixel square on wide screens.
   */
  private float
    scale;

  Button
    downloadButton;

  private SimpleDateFormat
    dateFormat,
    timeFormat;

  private String
    dateString;

  private AdView
    adView;

  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);

    setContentView (R.layout.clock);

    // requestNotificationPermission sets notificationPermissionRequested, so this call happens at
    // most once per process through this path.
    if (!Main.notificationPermissionRequested)
    {
      requestNotificationPermission ();
    }

    prayerUtils = new PrayerUtils (this);
    prayerPrefs = new PrayerPrefs (this);

    // The layout may lack this button, so the listener is only attached when the lookup finds it.
    downloadButton = findViewById (R.id.btnDownload);

    if (downloadButton != null)
    {
      downloadButton.setOnClickListener (new View.OnClickListener ()
      {
        @Override
        public void onClick (View view)
        {
          showDownloadDialog ();
        }
      });
    }

    clockFrame = findViewById (R.id.clock_frame);

    clockContainer = findViewById (R.id.clock_container);
    // The clock face is looked up inside the container; resizeLayout later sets its size, which
    // addHand reads back.
    clockFace = clockContainer.findViewById (R.id.analog_clock);
    bottomBar= findViewById (R.id.bottombar);

    licenseChecker = new LicenseChecker (this);
    premiumState = new PremiumState (this);

    // Worked out once here. setupClockView takes a few percent off the clock size when it is true,
    // leaving room for the bottom bar.
    networkReady = PrayerUtils.isAdsEnabled () &&
      PrayerUtils.isNetworkConnected (this);

    notificationButton=(TextView)findViewById(R.id.txtEnable);

    notificationButton.setOnClickListener (new View.OnClickListener ()
    {
      @Override
      public void onClick (View v)
      {
        requestNotificationPermission ();
      }
    });

    displayMetrics = new DisplayMetrics ();
    getWindowManager ().getDefaultDisplay ().getMetrics (displayMetrics);

    // Width thresholds: 720 pixels gives 2.0, 480 gives 1.5, 360 gives 1.0.
    if (displayMetrics.widthPixels > 600)
    {
      scale = 2.0F;
    }
    else if (displayMetrics.widthPixels > 400)
    {
      scale = 1.5F;
    }
    else {
      scale = 1.0F;
    }

    bottomBar.setVisibility(PrayerUtils.isAdsEnabled() ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  protected void onResume ()
  {
    super.onResume ();

    licenseChecker.start ();

    // A positive license check marks the user premium through PremiumState; no path in this class
    // sets it back to false.
    if (!premiumState.isPremium () &&
      licenseChecker.isLicensed ())
    {
      premiumState.setPremium (true);
    }

    if (premiumState.isPremium ())
    {
      bottomBar.setVisibility (View.GONE);
    }

    bottomBar.setVisibility (PrayerUtils.isAdsEnabled () ?
      View.VISIBLE : View.INVISIBLE);

    // Order matters: updateDisplay reads the prayerTimes, time format and city that loadPrayerData
    // sets.
    loadPrayerData ();
    updateDisplay ();
  }

  private void loadPrayerData ()
  {
    // Old arcs and markers are removed using the previous pass's indexes, before those indexes are
    // recomputed.
    clockFrame.removeAllViews ();
    clearMarker (primaryIndex);
    clearMarker (secondaryIndex);

    try
    {
      // Any failure here, such as a missing coordinate string, skips the rest of the block and
      // leaves earlier values in place.
      this.is12Hour = prayerPrefs.getTimeFormat () == 1;
      salahAdjustments = prayerPrefs.getSalahAdjustments ();

      userLongitude    = Double.parseDouble (prayerPrefs.getStringPref ("ramadan_user_longitude"));
      userLatitude     = Double.parseDouble (prayerPrefs.getStringPref ("ramadan_user_latitude"));
      cityName = prayerPrefs.getStringPref ("ramadan_user_city");
    }
    catch (Exception e)
    {
    }

    // A stored "2" counts Isha in minutes after Maghrib. When the key is unset, the default "1"
    // applies.
    ishaByOffset  = Integer.parseInt (
      prayerPrefs.getStringPrefOr ("calculated_by", "1")) == 2;
    // Defaults of 18, 18 and 90 apply when the keys are unset.
    ishaAngle  = Float.parseFloat (prayerPrefs.getStringPrefOr ("isha_angle", "18"));
    fajrAngle  = Float.parseFloat (prayerPrefs.getStringPrefOr ("fajar_angle", "18"));
    magribOffset = Float.parseFloat (prayerPrefs.getStringPrefOr ("magrib_offset", "90"));

    now = new Date ();

    // With "kk", hours run from 1 to 24, so midnight shows as 24:00.
    String dateFormatValue = is12Hour ? "hh:mm a" : "kk:mm";
    // Must run before computePrayerTimes, which reads the alternative fields it fills.
    loadSettings  ();

    timeFormat = new SimpleDateFormat (dateFormatValue, Locale.US);
    dateFormat = new SimpleDateFormat ("E, MMMM dd, yyyy", Locale.US);
    dateString  = dateFormat.format (now);

    // An empty stored location starts detection: a found position goes to the confirmation screen,
    // otherwise the GPS dialog opens.
    if (prayerPrefs.getStringPref (PrefKeys.userLocationKey).equalsIgnoreCase (""))
    {
      synchronized (this) {
        locationService = new LocationService (this, true); }

      if (locationService.getLocationFound ())
      {
        openConfirmLocation (locationService);
      }
      else{
        showGpsDialog ();
      }
    }

    // Computed last, once both the user settings and the alternative settings are loaded.
    prayerTimes = computePrayerTimes (salahAdjustments);
  }

  private void updateDisplay ()
  {
    setupClockView  ();
    // Must run before the hands and markers: it calls setPrayerIndexes, which sets the indexes
    // that addHand and drawMarker use.
    setPrayerTimesText (prayerTimes);
    addHand (prayerTimes, primaryIndex, primaryAdjust, clockFace, 70);
    addHand (prayerTimes, secondaryIndex, secondaryAdjust, clockFace, 70);
    // The primary code gets a separate marker view and the secondary code gets a rounded
    // background, so the two can be told apart.
    drawMarker (primaryIndex, false, 100);
    drawMarker (secondaryIndex, true, 100);

    if (isArabic)
    {
      nextPrayerLabel.setVisibility(View.INVISIBLE);
      nextPrayerName.setVisibility(View.INVISIBLE);
      countdownView.setVisibility(View.INVISIBLE);
    }
    else {
      startCountdown();
    }
  }

  private void loadSettings () {

    alternativeLatitude = Float.parseFloat (
      prayerPrefs.getStringPref (PrefKeys.alternativeLatitudeKey));

    alternativeLongitude = Float.parseFloat (
      prayerPrefs.getStringPref (PrefKeys.alternativeLongitudeKey));

    // Reads the same key as ishaByOffset, so both flags always agree.
    alternativeIshaByOffset = Integer.parseInt (
      prayerPrefs.getStringPrefOr ("calculated_by", "1")) == 2;

    alternativeIshaAngle = Float.parseFloat (
      prayerPrefs.getStringPrefOr (PrefKeys.alternativeIshaAngleKey, "18"));

    alternativeFajrAngle = Float.parseFloat (
      prayerPrefs.getStringPrefOr (PrefKeys.alternativeFajarAngleKey, "18"));

    alternativeMagribOffset = Float.parseFloat (
      prayerPrefs.getStringPrefOr (PrefKeys.alternativeMagribOffsetKey, "90"));

    highLatMethod = Integer.parseInt (
      prayerPrefs.getStringPrefOr ("high_latitudue_fajar_isha_method", "3"));

    // A default of "-2"; the value -100 is treated as a sentinel in computePrayerTimes.
    alternativeTimeZone = Float.parseFloat (
      prayerPrefs.getStringPrefOr ("alternative_time_zone", "-2"));
  }

  private void openConfirmLocation (LocationService l)
  {
    Intent intent = new Intent (this, ConfirmUserLocation.class);
    // The detected coordinates go to ConfirmUserLocation as "lat" and "lng" extras.
    intent.putExtra ("lat", l.getLatitude ());
    intent.putExtra ("lng", l.getLongitude ());
    startActivity (intent);
  }

  private void showGpsDialog () {
    // Showing a dialog on an activity that is finishing would fail because its window is going
    // away, so the dialog is skipped then.
    if (!isFinishing ()) {
      AlertDialog.Builder builder = new AlertDialog.Builder (Clock.this);

      builder.setTitle ("Select User Location");
      builder.setMessage ("GPS is not enabled. Click Settings to enable GPS or to select from Database click on Select Location")
             .setPositiveButton ("Settings",
        new DialogInterface.OnClickListener ()
        {
          @Override
          public void onClick (DialogInterface dialog, int id)
          {
            Intent i = new Intent (Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Request code 100 is matched in onActivityResult to check for a location again after
            // the user returns from settings.
            startActivityForResult (i, 100);
          }
        })
          .setNegativeButton ("Choose",
        new DialogInterface.OnClickListener ()
        {
          @Override
          public void onClick (DialogInterface dialog, int id)
          {
            // "Choose" only closes the dialog; nothing in this method goes on to a location list.
            dialog.cancel ();
          }
        });
      builder.show ();
    }
  }

  @Override
  protected void onActivityResult (int requestCode, int resultCode, Intent data)
  {
    // Only the location settings round trip is handled here; other request codes go straight to
    // the superclass.
    if (requestCode == 100)
    {
      locationService = new LocationService(this, true);

      if (locationService.getLocationFound()) {

        // The returned array is used as city name, time format code and calculation method code.
        // The two codes are 1-based, hence the "- 1" when indexing the resource arrays.
        String[] location = prayerPrefs.saveRamadanLocation (locationService.getLatitude (), locationService.getLongitude (), "");
        String[] timeFormatArray = getResources ().getStringArray (R.array.time_format);
        String[] calcMethodArray = getResources ().getStringArray (R.array.calc_method);

        prayerUtils.showDialog (String.format (getString (R.string.location_found), location[0],
            locationService.getLatitude (), locationService.getLongitude ()),
          String.format (getString (R.string.location_detail_message),
            timeFormatArray[Integer.parseInt (location[1]) - 1],
            calcMethodArray[Integer.parseInt (location[2]) - 1]));
      }

      else {
        // Still no location, so the dialog is shown again and the user goes round the loop until a
        // fix is found or they choose.
        showGpsDialog ();
      }
    }

    super.onActivityResult (requestCode, resultCode, data);
  }

  /**
   * Called when the countdown finishes. It keeps the same prayerTimes and only picks the indexes
   * again, so times are not recalculated until the next resume.
   */
  private void refreshHands() {
    clockFace = ((RelativeLayout) findViewById (R.id.clock_container)).findViewById (R.id.analog_clock);
    // Markers are cleared with the old indexes before setPrayerIndexes replaces them; reversed,
    // the old markers would stay on screen.
    clearMarker (primaryIndex);
    clearMarker (secondaryIndex);
    setPrayerIndexes (prayerTimes);
    clockFrame.removeAllViews ();
    addHand (prayerTimes, primaryIndex, primaryAdjust, clockFace, 70);
    addHand (prayerTimes, secondaryIndex, secondaryAdjust, clockFace, 70);
    drawMarker (primaryIndex, false, 100);
    drawMarker (secondaryIndex, true, 100);
  }

  /**
   * Indexes map to views as in drawMarker (1 and 7 the Fajr view, 2, 3, 4 and 6 the Isha view);
   * any other index leaves the layout untouched. This removes both forms drawMarker can leave: the
   * child view with id 460229633 and the background.
   */
  private void clearMarker(int index) {
    int id = 0;
    switch (index) {
      case 1:
      case 7:
        id = R.id.txtClockFajar;
        break;
      case 2:
      case 3:
      case 4:
      case 6:
        id = R.id.txtClockIsha;
        break;
    }
    if (id != 0) {
      LinearLayout l = ((LinearLayout) findViewById (id));
      View marker = l.findViewById (460229633);
      if (marker != null)
        l.removeView(marker);
      l.setBackgroundDrawable (null);
    }
  }

  private void setPrayerIndexes(PrayerTimes p) {
    // The secondary code and both adjust values all follow from the primary code chosen from these
    // times.
    primaryIndex = prayerUtils.getPrayerIndex (p);
    primaryAdjust = prayerUtils.mapJuristicSetting (primaryIndex);
    secondaryIndex = prayerUtils.nextPrayerCode (primaryIndex);
    secondaryAdjust = prayerUtils.mapJuristicSetting (secondaryIndex);
  }

  /**
   * Pads single digits: 0 gives "00", 7 gives "07", and 12 or 123 are returned unchanged.
   */
  private String padTwoDigits(long num) {
    if (num == 0) {
      return "00";
    }
    else if (num / 10 == 0){
      return "0" + num;
    }
    else {
      return String.valueOf (num);
    }
  }

  /**
   * setup the clock view and frame. Delegate the actual drawing to a view class.
   * Setup the textviews
   */
  private void setupClockView () {

    // The clock view carries the fixed id 460229634 so that a later call can find and replace it.
    ClockView c = new ClockView (this,
      R.drawable.clock_face,
      R.drawable.clock_min_hand,
      R.drawable.clock_hour_hand,
      clockFace,
      460229634);

    // Removing the previous clock by that id keeps repeated resumes from stacking clock views in
    // the container.
    clockContainer.removeView (clockContainer.findViewById (460229634));
    clockContainer.addView (c);
    countdownView = (TextView) clockContainer.findViewById (R.id.countDownTextView);

    nextPrayerName = (TextView) clockContainer.findViewById (R.id.nextPrayerTextView);
    nextPrayerLabel = (TextView) findViewById (R.id.nextPrayerLabelTextView);

    bindTextViews ();

    int percentage;

    DisplayMetrics metrics = new DisplayMetrics ();
    getWindowManager ().getDefaultDisplay ().getMetrics (metrics);

    // Percent of screen height: over 600 pixels wide gives 60 (52 when networkReady), 301 to 600
    // gives 60 (51), and 300 or less gives 50 (46).
    if (metrics.widthPixels > 300) {

      // tablet
      if (metrics.widthPixels > 600) {

        percentage = 60 - (networkReady ? 8 : 0);
      }
      // phone
      else {

        percentage = 60 - (networkReady ? 9 : 0);
      }
    }
    // small screen
    else {

      percentage = 50 - (networkReady ? 4 : 0);
    }

    resizeLayout (metrics.widthPixels, metrics.heightPixels, clockFace, percentage);
  }

  private void bindTextViews () {

    // Coordinates fall back to two decimals, e.g. 51.5 shows as "51.50".
    DecimalFormat angleFormat = new DecimalFormat ("00.00");

    firstTimeText = findViewById (R.id.firstPrayerTime);
    lastTimeText = findViewById (R.id.lastPrayerTime);
    dateText = findViewById (R.id.txtDate);
    locationText = findViewById (R.id.txtLocation);

    dateText.setText (dateString);

    // The city name is preferred; coordinates are shown only when it is null or empty.
    if (!(cityName == null || cityName.isEmpty ()) ) {
      locationText.setText (cityName);
    }
    else {

      locationText.setText (String.valueOf ("lat(" + String.valueOf (angleFormat.format (userLatitude)) + "), long(" + angleFormat.format (userLongitude) + ")"));
    }
  }

  private void resizeLayout (int screenWidth, int screenHeight, RelativeLayout t, int percent) {

    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) t.getLayoutParams ();

    int sizedBy = screenHeight;

    // The division happens first, so remainders are dropped: a height of 1925 gives 19 * 60 = 1140
    // pixels, on both sides of the square.
    sizedBy = sizedBy / 100 * percent;
    params.width = params.height = sizedBy;
    t.setLayoutParams (params);
  }

  private void startCountdown () {

    // The timer is static, so without this cancel a second resume would leave two timers writing
    // to the same view.
    if (countdownTimer != null) {
      countdownTimer.cancel (); }

    nextPrayerName.setText (PrayerUtils.getTextForCode (this, secondaryIndex));

    // Counts down to the secondary code's time, read from the 1-based code as times[secondaryIndex
    // - 1].
    long millis = millisUntilPrayer (
      primaryIndex,
      secondaryIndex,
      prayerTimes.times[secondaryIndex - 1]);

    // Ticks once a second; each tick turns the remaining milliseconds into whole seconds for
    // display.
    countdownTimer = new CountDownTimer (millis, 1000)
    {
      @Override
      public void onTick (long millisUntilFinished) {
        countdownView.setText (formatCountdown (millisUntilFinished / 1000)); }

      @Override
      public void onFinish () {

        // When the count reaches zero, the hands are redrawn for the new indexes and a fresh
        // countdown starts, so the chain runs for as long as the activity is active.
        refreshHands ();
        startCountdown ();
      }
    }.start ();
  }

  private String formatCountdown (long secondsLeft) {

    // Example: 3725 seconds gives hours 1, minutes 2 and seconds 5, shown as "01 : 02 : 05".
    long seconds = secondsLeft % 60;
    long minutes = secondsLeft % 3600 / 60;
    long hours = secondsLeft / 3600;

    return padTwoDigits (hours) + " : " + padTwoDigits (minutes) + " : " + padTwoDigits (seconds);
  }

  private PrayerTimes computePrayerTimes(int adjustments[]) {

    // use user override timezone
    double tz = Double.parseDouble (prayerPrefs.getStringPref (
      "user_timezone"));

    // A stored -100 means "use the device offset"; any other value is added to the device offset,
    // so 1 with a device offset of 3 gives 4.
    if (tz == -100.0) {
      tz = PrayerUtils.getTimeZoneOffsetHours (); }

    else {
      tz += PrayerUtils.getTimeZoneOffsetHours (); }

    if (tz == Integer.parseInt ("-100")) {
      tz = PrayerUtils.getTimeZoneOffsetHours ();
    }

    // The same -100 sentinel for the alternative time zone; once replaced, the field keeps the
    // device offset for later calls.
    if (alternativeTimeZone == Integer.parseInt ("-100")) {
      alternativeTimeZone = PrayerUtils.getTimeZoneOffsetHours ();
    }

    CalcSettings settings = new CalcSettings (alternativeLatitude, alternativeLongitude,
      highLatMethod, alternativeTimeZone, alternativeFajrAngle, alternativeIshaAngle, alternativeIshaByOffset, alternativeMagribOffset);

    // User coordinates, time zone and angles go in CalcParams, with the alternative values nested
    // as CalcSettings; the adjustments are applied by the calculator.
    return new PrayerCalculator ().calculate (new CalcParams (userLatitude, userLongitude, tz, 5, 1,
      ishaByOffset, ishaAngle, fajrAngle, magribOffset, settings), adjustments);
  }

  private long millisUntilPrayer (int index1, int index2, double time0) {

    Calendar cal = Calendar.getInstance ();

    // A negative time carries a flag, as in setPrayerTimesText; only its absolute value is used
    // here.
    if (time0 < 0) {
      time0 *= -1; }

    DecimalFormat numberFormat = new DecimalFormat ("00.00", DecimalFormatSymbols.getInstance (Locale.US));
    SimpleDateFormat sdf = new SimpleDateFormat ("dd/MM/yyyy HH.mm", Locale.US);
    // Builds today's date prefix, e.g. "7/3/2024 ", with the 0-based month shifted by one.
    String str = cal.get (Calendar.DATE) + "/" + (cal.get (Calendar.MONTH) + 1) + "/" + cal.get (Calendar.YEAR) + " ";

    long millis = 0;

    try {

      // The time is written with two decimals and parsed against "HH.mm", so 5.30 becomes "05.30"
      // and parses as 05:30 today.
      Date date = sdf.parse (str + numberFormat.format (time0));
      Date now = new Date (System.currentTimeMillis ());
      millis = date.getTime ();

      // A time already passed today is moved to tomorrow by adding 86400000 ms, one day, so the
      // countdown stays positive.
      if (date.before (now)) {
        millis += 86400000L; }

      // The result is the time left from now; a parse failure leaves it at 0.
      millis -= System.currentTimeMillis ();
    }
    catch (ParseException e) {
      e.printStackTrace ();
    }

    return millis;
  }

  /**
   * draw a colour marker indicating the current prayer time
   *
   * @param index   of the current prayer
   * @param asBackground true to draw the marker as the background,
   *                     false to add it as a separate view
   * @param alpha        the alpha transparency for the drawable
   */

  private void drawMarker (int index, boolean asBackground, int alpha) {

    int id = 0;

    // Codes 1 and 7 map to the Fajr view, and codes 2, 3, 4 and 6 to the Isha view; any other code
    // draws nothing, matching clearMarker.
    switch (index) {

      case 1:
        id = R.id.txtClockFajar;
        break;
      case 2:
      case 3:
      case 4:
      case 6:
        id = R.id.txtClockIsha;
        break;
      case 7:
        id = R.id.txtClockFajar;
        break;
    }

    if (id != 0) {

      // Both gradient stops use the same color, so the drawable is a solid fill in that code's
      // color.
      GradientDrawable drawable = new GradientDrawable (GradientDrawable.Orientation.TOP_BOTTOM, new int[]{PrayerUtils.getColorForCode (index), PrayerUtils.getColorForCode (index)});
      drawable.setAlpha (alpha);

      LinearLayout l = ((LinearLayout) findViewById (id));

      // draw marker as a background of the textview
      if (asBackground) {

        // A corner radius of 50 rounds the background; the padding keeps the text clear of the
        // edge.
        drawable.setCornerRadius (50);
        l.setBackgroundDrawable (drawable);
        l.setPadding (3, 2, 2, 2);
      }
      // create new view for the marker
      else {

        TextView txtMarker = new TextView (this);

        // A square sized by scale, e.g. 22 pixels at 1.5 after the int cast drops 22.5's fraction.
        txtMarker.setLayoutParams (new RelativeLayout.LayoutParams (
          (int) (15 * scale),
          (int) (15 * scale)));

        txtMarker.setBackgroundDrawable (drawable);
        // This id is how clearMarker finds and removes the marker view on the next pass.
        txtMarker.setId (460229633);

        l.addView (txtMarker);
      }
    }
  }

  private void addHand (PrayerTimes dayTimes, int primeIndex, int adjustIndex, RelativeLayout view, int opacity) {

    // Reads the height that resizeLayout set, so setupClockView must have run first; the width
    // comes from the screen, not the view.
    viewHeight = view.getLayoutParams ().height;
    viewWidth = displayMetrics.widthPixels;

    double[] times = dayTimes.times;
    // The modulo keeps a code one past the array length inside the array; code 0 would give -1 and
    // fail.
    double time0 = times[((primeIndex - 1)) % (times.length)];
    double time1 = times[((adjustIndex - 1)) % (times.length)];

    if (time0 < 0)
      time0 *= -1;

    // The arc is computed for 91% of the view height, so it sits inside the clock face, and it
    // spans from time0 to time0 + 0.08.
    int viewHeightAdjusted = (int) (viewHeight * 0.91);

    ArcParams arcParams = PrayerUtils.computeArcParams (time0, time0 + 0.08, viewHeightAdjusted, PrayerUtils.getColorForCode (primeIndex));
    // Centered at half the screen width and half the clock height, then added to the frame that
    // loadPrayerData and refreshHands clear.
    ArcView arcView = new ArcView (this, (viewWidth / 2), viewHeight / 2, arcParams.radius, arcParams.startAngle, arcParams.sweepAngle, arcParams.color, opacity);
    clockFrame.addView (arcView);
  }

  private void setPrayerTimesText (PrayerTimes dayTimes)
  {
    // This also sets the primary and secondary indexes that the later drawing steps rely on.
    setPrayerIndexes (dayTimes);

    double[] times = dayTimes.times;
    // Only the first and sixth entries are shown; a negative value marks that entry and is shown
    // with a ">" prefix.
    double first = times[0];
    double last = times[5];
    boolean firstFlagged = first < 0;
    boolean lastFlagged = last < 0;

    if (last < 0) {
      last *= -1 ; }

    firstTime = PrayerUtils.toDate (firstFlagged ? first * -1 : first);
    lastTime = PrayerUtils.toDate (last);

    String firstMark = firstFlagged ? ">" : "";
    String lastMark = lastFlagged ? ">" : "";

    try {

      // Prefix order is flag mark, then the stored text when missing is set, e.g. ">" plus
      // timeStrings[0] in front of the formatted time.
      String firstPrefix = (firstFlagged ? firstMark : "") +
        (dayTimes.missing[0] ? dayTimes.timeStrings[0] : "");
      firstTimeText.setText (firstPrefix + timeFormat.format (firstTime));

      String lastPrefix = (lastFlagged ? lastMark : "") +
        (dayTimes.missing[5] ? dayTimes.timeStrings[5] : "");
      lastTimeText.setText (lastPrefix + timeFormat.format (lastTime));
    }
    catch (Exception ex) {
      // Formatting failures are only logged, leaving the text views as they were.
      Logs.logInfo ("SetNamazTime: " + ex.toString ());
    }
  }

  @Override
  protected void onPause () {
    super.onPause ();

    // Stops ticks while paused; onResume starts a fresh countdown through updateDisplay.
    if (countdownTimer != null) {
      countdownTimer.cancel (); } }

  @Override
  public void onDestroy ()
  {
    if (adView != null) {
      adView.destroy (); }

    // Releases the license checker started in onResume before the activity is torn down.
    licenseChecker.destroy ();
    super.onDestroy ();
  }

  @Override
  protected void onStop () {
    if (countdownTimer != null) {
      countdownTimer.cancel (); }

    super.onStop ();
  }

  @Override
  public Loader onCreateLoader (int arg0, Bundle arg1) {
    return null;
  }

  @Override
  public void onLoadFinished (Loader arg0, Cursor arg1) {
  }

  @Override
  public void onLoaderReset (Loader arg0) {
  }

  private void requestNotificationPermission () {

    // Runtime notification permission exists only from API 33, and nothing is requested once it is
    // granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission (this,
      Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

      PermissionManager.getInstance (this).requestPermissions (this,
        null, Manifest.permission.POST_NOTIFICATIONS);

      Main.notificationPermissionRequested = true;

      // The count rises only when a request is made; from the third request on, app settings are
      // opened as well.
      Main.notificationRequestCount++;
      if (Main.notificationRequestCount > 2) {
        PermissionManager.openAppSettings (this);
      }
    }
  }

  public void showDownloadDialog () {

    AlertDialog.Builder builder = new AlertDialog.Builder (Clock.this);
    builder.setTitle ("Download").setMessage ("Would you like to visit Play Store to download Quran Majeed App?").setPositiveButton ("Yes",
      new DialogInterface.OnClickListener ()
      {
        @Override
        public void onClick (DialogInterface dialog, int which)
        {
          openQuranMajeedStore ();
          dialog.dismiss ();
        }
      }).setNegativeButton ("No",
      new DialogInterface.OnClickListener ()
      {
        @Override
        public void onClick (DialogInterface dialog, int which)
        {
          dialog.dismiss ();
        }
      });

    AlertDialog alertDialog = builder.create ();
    alertDialog.show ();
  }

  private void openQuranMajeedStore () {

    try {
      // The market scheme opens the store app; if no activity handles it, the web page for the
      // same package is opened instead.
      startActivity (new Intent (Intent.ACTION_VIEW, Uri.parse ("market://details?id=" + "com.zenlator.QuranMajeed")));
    }
    catch (ActivityNotFoundException anfe) {
      startActivity (new Intent (Intent.ACTION_VIEW, Uri.parse ("https://play.google.com/store/apps/details?id=" + "com.zenlator.QuranMajeed")));
    }
  }

  @Override
  public void onResult(boolean success) {
    // Hides the enable button once permission is granted and shows it again when it is refused.
    if (success) {
      notificationButton.setVisibility(View.GONE);
    } else {
      notificationButton.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The button's visibility is saved so the result of a permission request survives a
    // configuration change.
    outState.putInt("button2Visibility", notificationButton.getVisibility());
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Falls back to VISIBLE if the saved state has no value under this key.
    int button2Visibility = savedInstanceState.getInt("button2Visibility", View.VISIBLE);
    notificationButton.setVisibility(button2Visibility);
  }

}
