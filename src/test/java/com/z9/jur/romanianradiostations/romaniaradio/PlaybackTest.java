/*
 * Drives playback of served stations through the list rows, the control bar,
 * ForegroundMusicService's notification actions, media keys, MediaButtonIntentReceiver, system
 * broadcasts and stream errors. setUp stores Kiss, Rock and Magic in that order, so rows 0 to 2
 * are those stations; tests that store two more stations click rows 3 and 4 for them. Playback is
 * judged by the running service's player reporting state 3 through D() and by the request counts
 * of each served Radio. Which station is current is read from the name the app saves in
 * preferences.
 */
package com.z9.jur.romanianradiostations.romaniaradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.radio.stations.online.common.media.MediaSessionCallback;

import com.z9.jur.romanianradiostations.romaniaradio.activity.MainActivity;
import com.z9.jur.romanianradiostations.romaniaradio.service.ForegroundMusicService;
import com.z9.jur.romanianradiostations.romaniaradio.service.MediaButtonIntentReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radio.online.stations.player.core.model.Station;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppDriver {

    /**
     * One served radio per station, kept as fields so the tests can read their request counts and
     * user agents after the app has fetched them.
     */
    private final Radio kiss = new Radio();
    private final Radio rock = new Radio();
    private final Radio magic = new Radio();

    @Before
    public void setUp() throws Exception {
        storeStations(new Station("Kiss FM", "logo_kiss_fm", serve("/kiss", kiss)),
                new Station("Rock FM", "default", serve("/rock", rock)),
                new Station("Magic FM", "logo_magic_fm", serve("/magic", magic)));
    }

    /**
     * Tests treat a null result as the service having stopped, so assertNull here proves a stop
     * rather than a pause.
     */
    private ForegroundMusicService musicService() {
        return service(ForegroundMusicService.class);
    }

    /**
     * Returns an empty string when nothing has been saved; the next, previous and media-key tests
     * read it to learn which station was chosen without waiting for playback.
     */
    private String current() {
        return preferences.getString("CURRENT_RADIO_STATION_NAME", "");
    }

    /**
     * Starts the service with the action the same way a notification button does, then settles
     * before the test asserts on the result.
     */
    private void notificationButton(String action) {
        app.startService(new Intent(app, ForegroundMusicService.class).setAction(action));
        settle();
    }

    private void waitUntilPlaying() throws InterruptedException {
        // The null checks are needed because the service and its player exist only some time after
        // a tap; in the stubbed player, D() becomes 3 only once the stream has answered with a 2xx
        // status and its body is open.
        waitUntil(() -> musicService() != null && musicService().player != null && musicService().player.D() == 3);
    }

    @Test
    public void tappedStationPlaysAndShowsInControlBar() throws Exception {
        MainActivity activity = launch();

        row(0).performClick();
        // The loading bar must show at once after the tap, before the stream answers, and hide
        // again once playback is ready.
        assertTrue(visible(R.id.layout_main_control_bar_pb_loading_bar));
        waitUntilPlaying();

        assertFalse(visible(R.id.layout_main_control_bar_pb_loading_bar));
        assertEquals(1, kiss.requests.get());
        // The user agent comes from the data-source factory the service builds; the stubbed player
        // sends it as the User-Agent header, so the served radio records it.
        assertTrue(kiss.userAgent.startsWith("ForegroundMusicService/1.0 "));
        assertEquals("Kiss FM", current());
        assertEquals(R.drawable.ic_pause_button, imageOf(R.id.layout_main_control_bar_ib_play_pause_button));
        assertEquals(R.drawable.logo_kiss_fm, imageOf(R.id.layout_main_control_bar_iv_selected_radio_icon));
        // A station with its own logo shows the icon and hides the name text; Rock FM uses the
        // "default" icon id and is expected to show its name instead, as the checks below confirm.
        assertFalse(visible(R.id.layout_main_control_bar_tv_radio_station_name));

        clickRow(1);
        waitUntil(() -> rock.requests.get() == 1);
        assertTrue(visible(R.id.layout_main_control_bar_tv_radio_station_name));
        assertFalse(visible(R.id.layout_main_control_bar_iv_selected_radio_icon));
        assertEquals("Rock FM", activity.radioStationNameText.getText().toString());
    }

    @Test
    public void tappingCurrentStationStopsAndPlayButtonResumes() throws Exception {
        launch();
        clickRow(0);
        waitUntilPlaying();

        // Tapping the station that is already playing stops the service instead of restarting it,
        // and the button goes back to play.
        clickRow(0);
        assertNull(musicService());
        assertEquals(R.drawable.ic_play_button, imageOf(R.id.layout_main_control_bar_ib_play_pause_button));

        click(R.id.layout_main_control_bar_ib_play_pause_button);
        waitUntilPlaying();
        // Resuming opens the stream again, so the count goes from 1 to 2; the later resume after a
        // notification pause makes it 3.
        assertEquals(2, kiss.requests.get());
        assertEquals(R.drawable.ic_pause_button, imageOf(R.id.layout_main_control_bar_ib_play_pause_button));

        notificationButton("action_notification_play_pause");
        // paused is a static flag on the service, so it can be read without the instance; the
        // notification pause sets it and the resume below is expected to clear it.
        assertTrue(ForegroundMusicService.paused);
        click(R.id.layout_main_control_bar_ib_play_pause_button);
        waitUntilPlaying();
        assertFalse(ForegroundMusicService.paused);
        assertEquals(3, kiss.requests.get());
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() throws Exception {
        launch();
        // Starting on the last row lets forward wrap to the first station and rewind wrap back to
        // the last.
        clickRow(2);

        // Next and previous are checked only through the saved current station, so no waiting for
        // playback is needed between steps.
        click(R.id.layout_main_control_bar_ib_forward_button);
        assertEquals("Kiss FM", current());
        click(R.id.layout_main_control_bar_iv_rewind_button);
        assertEquals("Magic FM", current());

        // Notification actions follow the same ring: from Magic FM forward wraps to Kiss FM,
        // rewind wraps back to Magic FM, and another rewind steps down to Rock FM.
        notificationButton("action_notification_fast_forward");
        assertEquals("Kiss FM", current());
        notificationButton("action_notification_rewind");
        assertEquals("Magic FM", current());
        notificationButton("action_notification_rewind");
        assertEquals("Rock FM", current());
        // Only the last station is waited on: after all the stepping, its stream is expected to
        // have been requested once.
        waitUntil(() -> rock.requests.get() == 1);
    }

    @Test
    public void notificationPlayPauseAndExitActOnService() throws Exception {
        launch();
        clickRow(0);
        waitUntilPlaying();

        notificationButton("action_notification_play_pause");
        assertTrue(ForegroundMusicService.paused);
        // Pausing is expected to stop the player rather than hold it, so D() drops to 1, the idle
        // state, and the resume below opens the stream a second time.
        assertEquals(1, musicService().player.D());
        assertEquals(R.drawable.ic_play_button, imageOf(R.id.layout_main_control_bar_ib_play_pause_button));

        notificationButton("action_notification_play_pause");
        waitUntilPlaying();
        assertEquals(2, kiss.requests.get());

        // The exit action must end the service entirely, not only pause it.
        notificationButton("action_notification_exit");
        assertNull(musicService());
    }

    @Test
    public void mediaKeysToggleAndStepStations() throws Exception {
        launch();
        clickRow(0);
        waitUntilPlaying();
        // The callback is built straight around the running service rather than reached through a
        // media session, so the test checks only how key codes map to actions.
        MediaSessionCallback callback = new MediaSessionCallback(musicService());

        callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        // Only ACTION_DOWN events are sent here; while playing, play/pause is expected to set the
        // static paused flag.
        assertTrue(ForegroundMusicService.paused);

        callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        // Next from Kiss FM on row 0 goes to Rock FM on row 1 and is expected to clear paused, so
        // stepping also resumes playback.
        assertEquals("Rock FM", current());
        assertFalse(ForegroundMusicService.paused);
    }

    @Test
    public void mediaButtonReceiverHandsKeysOnAsLocalBroadcast() {
        // Collects, in arrival order, the message extra of each local broadcast the receiver sends
        // to the service.
        final List<String> messages = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getStringExtra(
                        "BROADCAST_BETWEEN_MEDIA_BUTTON_INTENT_RECEIVER_AND_FOREGROUND_MUSIC_SERVICE_WIRELESS_STATE_MESSAGE"));
            }
        }, new android.content.IntentFilter("BROADCAST_BETWEEN_MEDIA_BUTTON_INTENT_RECEIVER_AND_FOREGROUND_MUSIC_SERVICE"));

        // Each key is sent as a down event and then an up event, but the expected list has one
        // message per key, so the receiver must pass on only one of each pair.
        for (int keyCode : new int[] {KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS}) {
            new MediaButtonIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
            new MediaButtonIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
        }
        // LocalBroadcastManager.sendBroadcast queues delivery on the main looper, so the list
        // stays empty until that queued work runs.
        settle();

        // FAST_FOWARD is spelled exactly as the receiver sends it and must match as written.
        assertEquals(java.util.Arrays.asList("PLAY_OR_PAUSE_RADIO_STATION", "FAST_FOWARD_RADIO_STATION", "REWIND_RADIO_STATION"),
                messages);
    }

    @Test
    public void headphonesUnpluggedAndRingingCallPause() throws Exception {
        launch();
        clickRow(0);
        waitUntilPlaying();

        // ACTION_AUDIO_BECOMING_NOISY is the system broadcast for audio moving off headphones; it
        // goes through the app-wide broadcast, not the local manager.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        settle();
        assertTrue(ForegroundMusicService.paused);

        // Playback is resumed first so that the ringing call can be seen to pause it afresh.
        notificationButton("action_notification_play_pause");
        assertFalse(ForegroundMusicService.paused);
        // Robolectric's TelephonyManager shadow tells registered call-state listeners about the
        // change, which models an incoming call.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        settle();
        assertTrue(ForegroundMusicService.paused);
    }

    @Test
    public void streamErrorRestartsWhenUrlAnswersElseStopsService() throws Exception {
        // The test expects the station built with 500 and 200 to play only after three requests,
        // and the one built with 404 to be requested twice before the service stops.
        Radio flaky = new Radio(500, 200);
        Radio gone = new Radio(404);
        storeStations(new Station("Flaky FM", "default", serve("/flaky", flaky)),
                new Station("Gone FM", "default", serve("/gone", gone)));
        launch();

        clickRow(3);
        waitUntilPlaying();
        // Three requests: the player's first, which fails; a check of the URL after the error,
        // which answers; and the restarted player's.
        assertEquals(3, flaky.requests.get());

        clickRow(4);
        waitUntil(() -> musicService() == null);
        // Two requests: the failing play and a URL check that fails too, after which the service
        // is expected to stop rather than retry.
        assertEquals(2, gone.requests.get());
    }

    @Test
    public void streamErrorProbeLeavesTheScreenFree() throws Exception {
        // Counts requests, holds every request after the first until release is counted down or
        // ten seconds pass, and records that the held request was answered.
        final AtomicInteger requests = new AtomicInteger();
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicBoolean answered = new AtomicBoolean();
        storeStations(new Station("Slow FM", "default", serve("/slow", exchange -> {
            if (requests.getAndIncrement() > 0) {
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException exception) {
                    // Answer at once.
                }
                answered.set(true);
            }
            // After the increment the first request sees 1 and gets 500, so the player reports an
            // error; later requests get 404, so the URL check fails. A length of -1 sends no
            // response body.
            exchange.sendResponseHeaders(requests.get() == 1 ? 500 : 404, -1);
            exchange.close();
        })));
        launch();

        clickRow(3);
        // In Robolectric the test runs on the main thread, so reaching this point while the check
        // is still held shows that the check does not block that thread.
        waitUntil(() -> requests.get() == 2);
        assertFalse(answered.get());

        // Releasing lets the held check get its 404, after which the service is expected to stop.
        release.countDown();
        waitUntil(() -> musicService() == null);
    }
}
