/*
 * Shows a countdown to the evening Isha time in Makkah (GMT+3), that same time shifted into the
 * device's zone, an optional banner, and a toggle that sets a one-shot wake-up alarm for that
 * moment. onCreate and onResume each rebuild the current Makkah clock time as a 12-hour string,
 * parse it and the static ishaTime (with a PM marker) through timeFormat, and derive
 * millisUntilIsha and alarmTimeMillis from them. The views and the timer are static so the nested
 * IshaCountdown can write to them on every tick. ishaTime must be set before onCreate runs. The
 * play button fetches a remote plist on a background task and opens a video screen with the parsed
 * list.
 */
package com.zenlator.RamadanTimes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.prayer.PrayerUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import common.PreferenceStore;
import common.PremiumState;
import ramadan.settings.PrayerPrefs;

public class Live extends Activity implements View.OnClickListener {
    /**
     * Created in onCreate, cancelled in onPause, and replaced by a fresh timer on every onResume.
     */
    private static IshaCountdown countDownTimer;
    /**
     * Absolute epoch time for the toggle's alarm: the current instant plus millisUntilIsha. The
     * toggle listener reads it only when the toggle changes, so it holds the value from the latest
     * onCreate or onResume.
     */
    public static long alarmTimeMillis;
    /**
     * Local-zone form of Isha, such as "09:45 PM". It is built at the end of onResume and shown in
     * brackets by IshaCountdown.
     */
    public static String localIshaTime;
    private static TextView timeLeftView;
    private static TextView ishaTimeView;
    private static TextView countdownLabel;
    private static Button playButton;
    private static Calendar calendar;
    int screenWidth;
    int screenHeight;
    int counter = 0;
    LinearLayout adContainer;
    private LicenseChecker connectionMonitor;
    private PremiumState premiumState;
    View adLayout;
    private PrayerPrefs prefs;
    private AdView bannerAd;
    /**
     * Starts as PM. onResume only ever changes it to AM and nothing sets it back, so a later
     * onResume in the same instance keeps AM.
     */
    private String meridiem = "PM";
    private int hourOffset = 0;
    private int minuteOffset = 0;
    private int hour = 0;
    private int minute = 0;
    private int second = 0;
    private static LinearLayout countdownLayout;
    private static ToggleButton notificationToggle;
    private static Intent alarmIntent;
    public static AlarmManager alarmManager;
    static PendingIntent alarmPendingIntent;
    private static Date currentTime;
    private static Date ishaDate;
    private static long millisUntilIsha;
    private PreferenceStore stringPrefs;
    /**
     * The text has no date part, so every parsed Date lands on the same epoch day. That lets two
     * parsed times be compared and subtracted as times of day.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH);
    /**
     * Makkah Isha as "h:mm:ss" with no marker. onResume splits it on ':' into three integers, so
     * it must have all three parts.
     */
    public static String ishaTime;

    /**
     * Set by the listener's onAdLoaded. It picks whether showAdView shows the banner or the
     * download placeholder.
     */
    private boolean adLoaded=false;
    /**
     * Needs adContainer and adLayout to be assigned first, which onCreate does before calling
     * this. When ads are enabled, it shows the placeholder, starts loading a standard banner, and
     * swaps the banner in once it loads. Otherwise it detaches the container from the layout.
     */
    private void loadBannerAd() {
        boolean showAds=PrayerUtils.isAdsEnabled();
        if (showAds) {
            bannerAd = new AdView(this);
            String adUnitId = getResources().getString(R.string.banner_ad_unit_id);
            bannerAd.setAdUnitId(adUnitId);
            bannerAd.setAdSize(AdSize.BANNER);
            // adLoaded is still false here, so the download placeholder fills the slot until
            // onAdLoaded replaces it.
            showAdView(adLoaded);
            bannerAd.setAdListener(new AdListener() {

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {

                }

                @Override
                public void onAdImpression() {

                }

                @Override
                public void onAdLoaded() {
                    // The flag is set first so showAdView takes the banner branch: it clears the
                    // placeholder and fades the banner in.
                    adLoaded=true;
                    showAdView(adLoaded);
                }

                @Override
                public void onAdOpened() {

                }

            });
            AdRequest.Builder adRequest = new AdRequest.Builder();
            bannerAd.loadAd(adRequest.build());
        } else {
            // Remove the banner view completely from its parent
            ViewGroup parent = (ViewGroup) adContainer.getParent();
            parent.removeView(adContainer);
        }
    }
    /**
     * Returns true unless now falls within the hour after the given time today. The hour is
     * treated as 12-hour and gets 12 added when pm is true. Example: 8:15 with pm becomes 20:15;
     * at 20:40 the difference is 25 minutes, so false; at 19:00 it is negative, so true.
     */
    private Boolean isOutsideIshaWindow(int hour, int min, Boolean pm) {
        if (pm) {
            hour = hour + 12;
        }
        // Only the hour and minute are overwritten, so c keeps today's date and the current
        // seconds. A lenient value such as 24 rolls c into the next day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        Calendar c2 = Calendar.getInstance();
        long difference = c2.getTimeInMillis() - c.getTimeInMillis(); // total
        // difference
        // in
        // milliseconds
        if (difference < 0 || difference > 1 * DateUtils.HOUR_IN_MILLIS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes straight into Live's static views, so those must be assigned before start() is
     * called.
     */
    public static class IshaCountdown extends CountDownTimer {
        int totalSeconds;
        int hoursLeft;
        int minutesLeft;
        String timeLeftText;

        public IshaCountdown(long millisInFuture, long countDownInterval, Live activity) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // onResume also calls this directly, without any timer, when the local Isha hour has
            // already begun.
            countdownLabel.setText("Its Isha Time In Makkah");
            timeLeftView.setText("(" + localIshaTime + ")");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            countdownLabel.setText("Time Left For Isha Prayer In Makkah");
            // Example: 5,430,000 ms is 5,430 s, giving 1 hour and 90 − 60 = 30 minutes.
            totalSeconds = (int) (millisUntilFinished / 1000);
            hoursLeft = totalSeconds / 3600;
            minutesLeft = (totalSeconds / 60) - (hoursLeft * 60);
            // A zero minute count is shown as 1. For example, 2 h 0 min 30 s reads "2 Hours, 1
            // Minute".
            if (minutesLeft == 0) {
                minutesLeft = 1;
            }
            // The plural is used only above 1, so zero hours reads "0 Hour".
            String hrTimeText = hoursLeft > 1 ? "Hours" : "Hour";
            String minTimeText = minutesLeft > 1 ? "Minutes" : "Minute";
            timeLeftText = hoursLeft + " " + hrTimeText + ", " + minutesLeft + " "
                    + minTimeText +" (" + localIshaTime + ")";
// set Text view Values
            timeLeftView.setText(timeLeftText);
        }
    }

    /**
     * Raw AsyncTask. fetchVideoList runs off the main thread, then onPostExecute runs on the main
     * thread and starts VideoViewActivity with the list.
     */
    public class VideoListTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return loadVideos((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A failed fetch returns null, and that null is passed on as the extra unchanged.
            launchVideoList((ArrayList) result);
        }

        protected ArrayList loadVideos(Void... voids) {

            return fetchVideoList();
        }

        protected void launchVideoList(ArrayList xml) {
            super.onPostExecute(xml);
            videoIntent = new Intent(Live.this, VideoViewActivity.class);
            videoIntent.putExtra("xml_file_name", xml);
            // The receiving screen gets the list under "xml_file_name" and the value 2 under
            // "checker".
            videoIntent.putExtra("checker", 2);
            startActivity(videoIntent);

        }
    }

    /**
     * Performs network I/O, so it may only be called off the main thread. Lines are concatenated
     * with their breaks dropped, then PlistParser parses the text and the root is cast to a list.
     * Any exception, including a root that is not an ArrayList, is printed and null is returned.
     */
    private ArrayList fetchVideoList() {
        {
            ArrayList<Object> xmlList;
            try {
                StringBuffer sb = new StringBuffer(1024);
                URL url = new URL("https://videos.example/q/video_list.plist");
                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                String line = "";
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    // Runs in finally, so the stream closes even when a read throws.
                    reader.close();
                }
                xmlList = (ArrayList<Object>)common.PlistParser.parse(sb.toString());
                return xmlList;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

    }

   Intent videoIntent;

    /**
     * Tries the store app's market: scheme first. It falls back to the web listing when no
     * activity can handle that scheme.
     */
    private void openQuranMajeedStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.zenlator.QuranMajeed")));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.zenlator.QuranMajeed")));
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap starts another download and, when it finishes, another video screen.
        new VideoListTask().execute(new Void[0]);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters below: adContainer and adLayout must exist before loadBannerAd runs, and
        // the views must exist before the timer starts.
        setContentView(R.layout.live);
        prefs=new PrayerPrefs(this);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        connectionMonitor = new LicenseChecker(this);
        premiumState = new PremiumState(this);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        adContainer = (LinearLayout) findViewById(R.id.ad_container);

        adLayout = getLayoutInflater().inflate(R.layout.ad_download_layout, null);
        loadBannerAd();
        timeLeftView = (TextView) findViewById(R.id.time_left);
        countdownLabel = (TextView) findViewById(R.id.start_in);
        ishaTimeView = (TextView) findViewById(R.id.isha_time);
        // Shows the raw Makkah time with " pm" appended; the local-zone form appears only in the
        // countdown text.
        ishaTimeView.setText(ishaTime+" pm");
        notificationToggle = (ToggleButton) findViewById(R.id.notification);
        countdownLayout = (LinearLayout) findViewById(R.id.countdown_layout);
        playButton = (Button) findViewById(R.id.play_button);
        playButton.setOnClickListener(this);
        stringPrefs = new PreferenceStore(this);
        alarmIntent = new Intent(this, MyBroadCastReceiver.class);
        alarmIntent.putExtra("checking",1);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent of this app
        // for the same receiver. FLAG_IMMUTABLE meets the platform's requirement to declare
        // mutability on newer releases.
        alarmPendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long calendarTimeMillis =0;
        String makkahTime = null;
// create a Calendar with the current Makkah (GMT+3) time
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
        calendarTimeMillis = calendar.getTimeInMillis();

// Get the 12-hour clock fields of the Makkah time
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int amPm = calendar.get(Calendar.AM_PM);

// build a time string in the format of timeFormat
        if (amPm == Calendar.AM) {
            makkahTime = hour + ":" + minute + ":" + second + " " + "AM";
        } else {
            makkahTime = hour + ":" + minute + ":" + second + " " + "PM";
        }

        try {
            // currentTime and ishaDate are static, so a failed parse leaves their earlier values
            // in place.
            currentTime = timeFormat.parse(makkahTime);
            ishaDate = timeFormat.parse(ishaTime+" PM");

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both dates are on the same epoch day. Once Isha has passed, one day is added. Example:
        // now 10:00:00 PM and Isha 7:30:00 PM gives 19:30 + 24 h − 22:00 = 21.5 h. When the two
        // times are equal, neither branch runs and millisUntilIsha keeps its previous value, which
        // starts at 0.
        if (currentTime.before(ishaDate)) {
            millisUntilIsha = (ishaDate.getTime() - currentTime.getTime());

        } else if (currentTime.after(ishaDate)) {
            // Isha has passed today, count down to the next day's Isha
            long current=ishaDate.getTime() + (1000 * 60 * 60 * 24);
            millisUntilIsha= current- currentTime.getTime();

        }
        // getTimeInMillis is an absolute instant whatever the calendar's zone, so adding the gap
        // gives the absolute alarm time.
        alarmTimeMillis = millisUntilIsha + calendarTimeMillis;
        // Turning the toggle on stores "1" and sets a one-shot RTC_WAKEUP alarm. Turning it off
        // cancels the alarm and stores an empty string. onResume replaces this listener with an
        // identical one.
        notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                alarmManager = (AlarmManager) Live.this.getSystemService(ALARM_SERVICE);
                if (isChecked) {
                    stringPrefs.putString("live_notification", "1");

                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimeMillis, alarmPendingIntent);

                } else {
                    alarmManager.cancel(alarmPendingIntent);
                    stringPrefs.putString("live_notification", "");
                }


            }
        });

        countDownTimer = new IshaCountdown(millisUntilIsha, 1000, this);
        countDownTimer.start();
    }

    @Override
    protected void onPause() {
        // Cancelled here so it stops writing to the views while the screen is hidden; onResume
        // builds a new one.
        super.onPause();
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // setChecked fires the current listener only when the state actually changes. On a fresh
        // start, restoring "1" therefore runs onCreate's listener and sets the alarm again with
        // the alarmTimeMillis computed in onCreate.
        if (stringPrefs.getString("live_notification", "").equals("1")) {
            notificationToggle.setChecked(true);
        } else {
            notificationToggle.setChecked(false);
        }
        Boolean showAds = PrayerUtils.isAdsEnabled();
        // INVISIBLE still keeps the banner's space. Premium status, which a passing license check
        // can grant, overrides this to GONE below.
        adContainer.setVisibility(showAds ? View.VISIBLE : View.INVISIBLE);
        if (!premiumState.isPremium()) {
            if (connectionMonitor.isLicensed()) {
                premiumState.setPremium(true);
            }
        }
        if (premiumState.isPremium())
        {
            adContainer.setVisibility(View.GONE);
        }
        long calendarTimeMillis = 0;
        String makkahTime = null;
// create a Calendar with the current Makkah (GMT+3) time
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
        calendarTimeMillis = calendar.getTimeInMillis();

// Get the 12-hour clock fields of the Makkah time
        int currentHour = calendar.get(Calendar.HOUR);
        int currentMinute = calendar.get(Calendar.MINUTE);
        int currentSecond = calendar.get(Calendar.SECOND);
        int amPm = calendar.get(Calendar.AM_PM);

// build a time string in the format of timeFormat
        if (amPm == Calendar.AM) {
            makkahTime = currentHour + ":" + currentMinute + ":" + currentSecond + " " + "AM";
        } else {
            makkahTime = currentHour + ":" + currentMinute + ":" + currentSecond + " " + "PM";
        }

        // Repeats onCreate's computation so the gap and the alarm time reflect the moment of
        // resuming.
        try {
            currentTime = timeFormat.parse(makkahTime);
            ishaDate = timeFormat.parse(ishaTime+ " PM");

        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (currentTime.before(ishaDate)) {
            millisUntilIsha = (ishaDate.getTime() - currentTime.getTime());

        } else if (currentTime.after(ishaDate)) {
            millisUntilIsha = (ishaDate.getTime()+ (1000 * 60 * 60 * 24)) - currentTime.getTime();

        }
        alarmTimeMillis =  millisUntilIsha+calendarTimeMillis;
        notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                alarmManager = (AlarmManager) Live.this.getSystemService(ALARM_SERVICE);
                if (isChecked) {
                    stringPrefs.putString("live_notification", "1");
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimeMillis, alarmPendingIntent);


                } else {
                    alarmManager.cancel(alarmPendingIntent);
                    stringPrefs.putString("live_notification", "");
                }


            }
        });
// offset time from GMT 0
        Calendar localCalendar = Calendar.getInstance();
        // Local offset from GMT in milliseconds, including daylight saving time.
        int my_time_offset = localCalendar.get(Calendar.ZONE_OFFSET) + localCalendar.get(Calendar.DST_OFFSET);
        int my_minute_of_hour = localCalendar.get(Calendar.MINUTE);
// Makkah Time
        Calendar makkahCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
        // The fixed GMT+3 zone has no daylight saving, so this is always three hours.
        int other_time_offset = makkahCalendar.get(Calendar.ZONE_OFFSET);
        int other_minute_of_hour = makkahCalendar.get(Calendar.MINUTE);

        // Integer division truncates toward zero. At +5:30 this gives 5, and the 30 minutes go
        // into minuteOffset. At −3:30 it gives −3, and minuteOffset becomes −30 because % keeps
        // the sign.
        int APP_TIME_OFFSET_IN = (my_time_offset / (1000 * 60 * 60));
        int APP_TIME_OFFSET_OUT = (other_time_offset / (1000 * 60 * 60));

// shift the Makkah Isha time into the local time zone
        if (Integer.signum(APP_TIME_OFFSET_IN) == 1) {
            hourOffset = APP_TIME_OFFSET_IN - APP_TIME_OFFSET_OUT;
            minuteOffset = my_time_offset / (1000 * 60) % 60;
            String[] parts = ishaTime.split(":");
            hour = Integer.parseInt(parts[0].trim()) + hourOffset;
            minute = Integer.parseInt(parts[1].trim()) + minuteOffset;
            second = Integer.parseInt(parts[2].trim());

            if (minute > 59) {
                minute = minute - 60;
                hour = hour + 1;
            }
            // Hours 13 to 24 lose 12 and hour 12 keeps its number; every one of these sets
            // meridiem to AM. Example: UTC+9 gives an offset of 6, so 7:45 becomes 13:45 and is
            // shown as 01:45 AM. Hours outside 12–24 pass through unchanged.
            if (hour == 12) {
                meridiem = "AM";
            }
            else if (hour == 13) {


                meridiem = "AM";
                hour = hour - 12;
            } else if (hour == 14) {

                meridiem = "AM";

                hour = hour - 12;

            } else if (hour == 15) {

                meridiem = "AM";
                hour = hour - 12;
            } else if (hour == 16) {

                meridiem = "AM";
                hour = hour - 12;
            } else if (hour == 17) {

                meridiem = "AM";
                hour = hour - 12;
            } else if (hour == 18) {

                meridiem = "AM";
                hour = hour - 12;
            } else if (hour == 19) {

                meridiem = "AM";
                hour = hour - 12;
            } else if (hour == 20) {

                meridiem = "AM";
                hour = hour - 12;
            } else if (hour == 21) {

                meridiem = "AM";
                hour = hour - 12;
            } else if (hour == 22) {

                meridiem = "AM";
                hour = hour - 12;
            } else if (hour == 23) {

                meridiem = "AM";
                hour = hour - 12;
            } else if (hour == 24) {

                meridiem = "AM";
                hour = hour - 12;

            }

        } else if (Integer.signum(APP_TIME_OFFSET_IN) == -1) {
            // Example: at UTC−5, hourOffset is −8, so 7:45 becomes −1:45 and is shown as 11:45 AM.
            hourOffset = APP_TIME_OFFSET_IN - APP_TIME_OFFSET_OUT;
            minuteOffset = my_time_offset / (1000 * 60) % 60;
            String[] parts = ishaTime.split(":");
            hour = Integer.parseInt(parts[0].trim()) + hourOffset;
            minute = Integer.parseInt(parts[1].trim()) + minuteOffset;
            second = Integer.parseInt(parts[2].trim());
            if (minute > 59) {
                minute = minute - 60;
                hour = hour + 1;
            }
            // A negative minute borrows an hour. Example: UTC−3:30 gives −6 and −30, so 7:45
            // becomes 1:15.
            if (minute < 0) {
                minute = minute + 60;
                hour = hour - 1;
            }

            // Hour 0 becomes 12 and meridiem is left unchanged. Hours −1 to −11 gain 12 and are
            // set to AM.
            if (hour == 0) {
                hour = 12;

            } else if (hour == -1) {

                meridiem = "AM";
                hour = hour + 12;

            } else if (hour == -2) {

                meridiem = "AM";

                hour = hour + 12;

            } else if (hour == -3) {


                meridiem = "AM";
                hour = hour + 12;
            } else if (hour == -4) {
                meridiem = "AM";

                hour = hour + 12;
            } else if (hour == -5) {
                meridiem = "AM";
                hour = hour + 12;
            } else if (hour == -6) {
                meridiem = "AM";

                hour = hour + 12;
            } else if (hour == -7) {

                meridiem = "AM";

                hour = hour + 12;
            } else if (hour == -8) {

                meridiem = "AM";

                hour = hour + 12;
            } else if (hour == -9) {
                meridiem = "AM";
                hour = hour + 12;
            } else if (hour == -10) {
                meridiem = "AM";
                hour = hour + 12;
            } else if (hour == -11) {
                meridiem = "AM";

                hour = hour + 12;
            }


        } else if (Integer.signum(APP_TIME_OFFSET_IN) == 0) {
            // Used for offsets under one hour either side of GMT. There is no carry and no
            // meridiem change, and minuteOffset keeps its earlier value. Example: at UTC+0, 7:45
            // becomes 4:45.
            hourOffset = APP_TIME_OFFSET_IN - APP_TIME_OFFSET_OUT;
            String[] parts = ishaTime.split(":");
            hour = Integer.parseInt(parts[0].trim()) + hourOffset;
            minute = Integer.parseInt(parts[1].trim()) + minuteOffset;
            second = Integer.parseInt(parts[2].trim());
        }

        // Pads to two digits, so 9 is shown as "09".
        NumberFormat formatter = new DecimalFormat("00");
        localIshaTime = ((formatter.format(hour)) + ":" + formatter.format(minute) + " " + meridiem);


        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("notification");
        // Assumes onCreate already created a timer, and stops it before it is replaced.
        countDownTimer.cancel();
        // Compares the device's own clock with the local Isha time. From that hour until one hour
        // later, the finished text is shown instead of a countdown.
        if (isOutsideIshaWindow(hour, minute, meridiem.equalsIgnoreCase("pm"))) {


            countDownTimer = new IshaCountdown(millisUntilIsha, 1000, this);
            countDownTimer.start();
        } else {
            countDownTimer.onFinish();
        }
    }
    public void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Download").setMessage("Would you like to visit Play Store to download Quran Majeed App?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        openQuranMajeedStore();
                        dialog.dismiss();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Each call clears the container first, so it never holds more than one child. Premium users
     * get GONE even while the content is filled in.
     */
    private void showAdView(Boolean adLoaded) {
        adContainer.setVisibility(premiumState.isPremium() ? View.GONE : View.VISIBLE);

        if (adLoaded) {

            adContainer.removeAllViews();
            bannerAd.setAlpha(0f);
            adContainer.addView(bannerAd);
            bannerAd.animate().alpha(1f).setDuration(1000);


        } else {
            // Before a banner loads, the slot shows the inflated download layout, and its button
            // opens the store prompt.
            Button button = (Button) adLayout.findViewById(R.id.download_btn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDownloadDialog();
                }

            });
            adContainer.removeAllViews();
            adContainer.addView(adLayout);


        }
    }

}
