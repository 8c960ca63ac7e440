package zenlator.ramdan.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.zenlator.RamadanTimes.R;

import app.prayeralarm.PrayerAlarms;

import java.io.IOException;

/**
 * Plays an alarm sound from res/raw on ACTION_PLAY and stops on ACTION_DISMISS or when the sound
 * ends. It holds a partial wake lock and audio focus from onCreate until onDestroy.
 */
public class BackgroundService extends Service {

    private AudioManager audioManager;
    private AudioFocusRequest mFocusRequest;
    private PowerManager.WakeLock mWakeLock;
    private final AudioManager.OnAudioFocusChangeListener focusChangeListener = focusChange -> onFocusChange(focusChange);

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // NotificationChannel and AudioFocusRequest both require API 26 or later.
        createNotificationChannel();
        acquireWakeLock();
        requestAudioFocus();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "com.zenlator.RamadanTimes.ACTION_PLAY":
                    String fileName = intent.getStringExtra("com.zenlator.RamadanTimes.EXTRA_FILE_NAME");
                    String title = intent.getStringExtra("com.zenlator.RamadanTimes.EXTRA_MESSAGE");
                    // A service started with startForegroundService must call startForeground.
                    startForeground(3, new NotificationCompat.Builder(this, "ramadan_times")
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(title)
                            .build());
                    playAudio(fileName);
                    break;
                case "com.zenlator.RamadanTimes.ACTION_DISMISS":
                    if (PrayerAlarms.isAdhanPlaying()) {
                        PrayerAlarms.stopAdhan();
                    }
                    // true also removes the foreground notification.
                    stopForeground(true);
                    stopSelf();
                    break;
            }
        }
        // The system does not restart this service after killing it, so a killed playback is not
        // resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        abandonAudioFocus();
        releaseWakeLock();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createNotificationChannel() {
        NotificationChannel serviceChannel = new NotificationChannel(
                "ramadan_times",
                "Ramadan_Times",
                NotificationManager.IMPORTANCE_LOW
        );
        // Channel with low importance and no sound: all audible output comes from the MediaPlayer.
        serviceChannel.setSound(null, null);
        serviceChannel.setShowBadge(false);
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(serviceChannel);
    }

    private void playAudio(String fileName) {
        Uri audioFileUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getPackageName() + "/raw/" + fileName);
        // Stored in the shared static field so other code can stop the sound. Each play creates a
        // new player; the one before it is released.
        if (PrayerAlarms.alarmPlayer != null) {
            PrayerAlarms.alarmPlayer.release();
        }
        PrayerAlarms.alarmPlayer = new MediaPlayer();
        // Once the sound ends, or cannot be opened, the service stops and so releases its wake
        // lock.
        PrayerAlarms.alarmPlayer.setOnCompletionListener(mp -> stopSelf());

        try {
            PrayerAlarms.alarmPlayer.setDataSource(this, audioFileUri);
            PrayerAlarms.alarmPlayer.prepare();
            PrayerAlarms.alarmPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    private void requestAudioFocus() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // Accepting a delayed gain lets the request be granted later instead of failing outright.
        mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(focusChangeListener)
                .build();
        audioManager.requestAudioFocus(mFocusRequest);
    }

    private void abandonAudioFocus() {
        if (mFocusRequest != null) {
            audioManager.abandonAudioFocusRequest(mFocusRequest);
        }
    }

    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the CPU running while the screen may be off. It has no timeout and is held until
        // onDestroy, which follows a dismiss or the end of the sound.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Ramadan_Times::MyWakelockTag");
        mWakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Every focus change is ignored, so playback continues after focus is lost.
     */
    private static void onFocusChange(int action) {
        switch (action) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Something overtakes on the allowed volume can be lower
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Something takes your stream type
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
        }
    }
}
