/*
 * Tests BackgroundService, which plays a raw sound named by an intent extra and reports its state
 * through the static player in PrayerAlarms. A PLAY intent starts playback in the foreground with
 * a notification titled by the message extra. A DISMISS intent, the end of the sound, or a failure
 * to open it stops playback and the service. ShadowMediaPlayer must be given each resource's
 * length or error before the service opens it.
 */
package zenlator.ramdan.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.time.Duration;

import app.prayer.PrayerUtils;
import app.prayeralarm.PrayerAlarms;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    /**
     * The message extra becomes the foreground notification title, as the first test checks.
     */
    private static Intent action(String action, String fileName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class);
        intent.setAction(action);
        intent.putExtra("com.zenlator.RamadanTimes.EXTRA_FILE_NAME", fileName);
        intent.putExtra("com.zenlator.RamadanTimes.EXTRA_MESSAGE", "Time for Fajar");
        return intent;
    }

    @Test
    public void playsNamedRawSoundAndStopsOnDismiss() {
        Context context = RuntimeEnvironment.getApplication();
        // Sounds are addressed as android.resource URIs under /raw/, with the file-name extra as
        // the last segment.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/alaqsa_n");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));

        ServiceController<BackgroundService> controller = Robolectric.buildService(BackgroundService.class,
                action("com.zenlator.RamadanTimes.ACTION_PLAY", "alaqsa_n")).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        assertTrue(PrayerAlarms.isAdhanPlaying());
        assertEquals(DataSource.toDataSource(context, uri), shadowOf(PrayerAlarms.alarmPlayer).getDataSource());
        assertEquals("Time for Fajar", service.getLastForegroundNotification().extras.getString("android.title"));

        // withIntent reuses the same service instance, so the dismiss reaches the player started
        // above.
        controller.withIntent(action("com.zenlator.RamadanTimes.ACTION_DISMISS", null)).startCommand(0, 2);
        assertFalse(PrayerAlarms.isAdhanPlaying());
        assertTrue(service.isForegroundStopped());
        assertTrue(service.isStoppedBySelf());
    }

    @Test
    public void stopsItselfWhenTheSoundEndsOrCannotBeOpened() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String raw = "android.resource://" + context.getPackageName() + "/raw/";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(raw + "beep_n")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowService played = shadowOf(Robolectric.buildService(BackgroundService.class,
                action("com.zenlator.RamadanTimes.ACTION_PLAY", "beep_n")).create().startCommand(0, 1).get());
        assertTrue(PrayerAlarms.isAdhanPlaying());
        // The sound lasts 3 seconds, so idling 4 seconds lets it complete and its completion
        // handling stop the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(PrayerAlarms.isAdhanPlaying());
        assertTrue(played.isStoppedBySelf());

        // Registering an exception makes opening "missing" fail, which must leave nothing playing
        // and still stop the service.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, Uri.parse(raw + "missing")),
                new FileNotFoundException("missing"));
        ShadowService failed = shadowOf(Robolectric.buildService(BackgroundService.class,
                action("com.zenlator.RamadanTimes.ACTION_PLAY", "missing")).create().startCommand(0, 1).get());
        assertFalse(PrayerAlarms.isAdhanPlaying());
        assertTrue(failed.isStoppedBySelf());
    }

    @Test
    public void everyAdhanHasItsShortAndFullSound() {
        Context context = RuntimeEnvironment.getApplication();
        // Options 1 to 7 are checked. For each, getIdentifier returns 0 when no raw resource has
        // that name, so both the full sound and its "_n" short form must exist.
        for (int i = 1; i < 8; i++) {
            String key = PrayerUtils.getAdhanOption(i)[0];
            assertNotEquals(key, 0, context.getResources().getIdentifier(key, "raw", context.getPackageName()));
            assertNotEquals(key, 0, context.getResources().getIdentifier(key + "_n", "raw", context.getPackageName()));
        }
    }
}
