/*
 * Checks the sleep timer screen opened from MainActivity's menu. A started timer stops
 * ForegroundMusicService and CountDownTimerService when its minutes run out. Cancelling stops the
 * timer service and leaves the music playing, and an empty minutes field starts nothing and shows
 * a toast. Time is moved on the main looper instead of being waited for.
 */
package com.z9.jur.romanianradiostations.romaniaradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.z9.jur.romanianradiostations.romaniaradio.activity.SleepTimerActivity;
import com.z9.jur.romanianradiostations.romaniaradio.service.CountDownTimerService;
import com.z9.jur.romanianradiostations.romaniaradio.service.ForegroundMusicService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import radio.online.stations.player.core.model.Station;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest extends AppDriver {

    /**
     * The menu item only records a started intent under Robolectric, so that intent is used to
     * build and set up the activity by hand.
     */
    private SleepTimerActivity openSleepTimer() {
        select(R.id.menu_countdown_timer);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        return Robolectric.buildActivity(SleepTimerActivity.class, intent).setup().get();
    }

    /**
     * Each call opens a new timer screen and enters the minutes as text, so an empty string
     * exercises the no-minutes check.
     */
    private void startTimer(String minutes) {
        SleepTimerActivity sleepTimer = openSleepTimer();
        ((EditText) sleepTimer.findViewById(R.id.activity_sleep_timer_et_minutes)).setText(minutes);
        sleepTimer.findViewById(R.id.activity_sleep_timer_btn_start).performClick();
        settle();
    }

    private void passMinutes(int minutes) {
        // idleFor moves the main looper's clock forward and runs the delayed tasks that fall due,
        // so posted timer work fires with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        settle();
    }

    @Test
    public void timerStopsMusicWhenItsTimeIsUpAndCancelKeepsItPlaying() throws Exception {
        storeStations(new Station("Kiss FM", "logo_kiss_fm", serve("/kiss", new Radio())));
        launch();
        clickRow(0);

        startTimer("2");
        // Cancel is pressed on a freshly opened screen, so cancelling must work from any instance,
        // not only from the one that started the timer.
        openSleepTimer().findViewById(R.id.activity_sleep_timer_btn_cancel).performClick();
        settle();
        assertNull(service(CountDownTimerService.class));
        // Three minutes pass a two-minute timer, which proves the cancelled timer no longer fires.
        passMinutes(3);
        assertNotNull(service(ForegroundMusicService.class));

        startTimer("2");
        passMinutes(1);
        assertNotNull(service(ForegroundMusicService.class));
        // The second minute reaches the two minutes entered, so both the music service and the
        // timer service are expected to be gone.
        passMinutes(1);
        assertNull(service(ForegroundMusicService.class));
        assertNull(service(CountDownTimerService.class));
    }

    @Test
    public void emptyFieldStartsNothing() {
        // Nothing is played here, so only the timer service and the toast are checked.
        launch();
        startTimer("");
        assertNull(service(CountDownTimerService.class));
        assertEquals(app.getString(R.string.activity_sleep_timer_no_minutes), ShadowToast.getTextOfLatestToast());
    }
}
