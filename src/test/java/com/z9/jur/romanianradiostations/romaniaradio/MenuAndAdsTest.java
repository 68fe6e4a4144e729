/*
 * Checks that three menu items open their addresses. Also checks how the stored play count and the
 * two ads' shown counts change as stations are played and the sleep timer is opened.
 */
package com.z9.jur.romanianradiostations.romaniaradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.z9.jur.romanianradiostations.romaniaradio.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radio.online.stations.player.core.model.Station;

@RunWith(RobolectricTestRunner.class)
public class MenuAndAdsTest extends AppDriver {

    private int playCount() {
        // The activity keeps the play counter in shared preferences under this key; it reads 0
        // before any play.
        return preferences.getInt("SHARED_PREFERENCES_PRESSED_PLAY_BUTTON_COUNT", 0);
    }

    @Test
    public void linksOpenTheirAddresses() {
        launch();
        // Each pair holds a menu item id and the string resource with the address that item should
        // open.
        int[][] links = {{R.id.menu_privacy_policy, R.string.privacy_policy_url_address},
                {R.id.menu_more_apps, R.string.more_apps_url_address},
                {R.id.menu_rate_app, R.string.google_play_app_url_address}};
        for (int[] link : links) {
            select(link[0]);
            // Each selection must start one ACTION_VIEW activity; getNextStartedActivity returns
            // started activities in order.
            Intent intent = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(app.getString(link[1]), intent.getDataString());
        }
    }

    @Test
    public void interstitialShowsFromFourthPlayAndSleepTimerAdShowsWhenLoaded() throws Exception {
        String url = serve("/kiss", new Radio());
        // Five stations share one stream, so every row click can play.
        storeStations(new Station("Kiss FM", "logo_kiss_fm", url), new Station("Magic FM", "logo_magic_fm", url),
                new Station("Europa FM", "logo_europa_fm", url), new Station("Rock FM", "default", url),
                new Station("Radio Romania Cultural", "logo_radio_romania_cultural", url));
        MainActivity activity = launch();
        if (activity.interstitialAd.a.b()) {
            activity.interstitialAd.a.c();
        }
        // The baseline is taken after launch, so only shows caused by the plays below are counted.
        int shown = activity.interstitialAd.shownCount;

        // Plays one to four raise the counter to 1, 2, 3 and 4 without showing the interstitial.
        for (int play = 1; play <= 4; play++) {
            clickRow(play - 1);
            assertEquals(play, playCount());
        }
        assertEquals(shown, activity.interstitialAd.shownCount);
        assertTrue(activity.interstitialAd.a.b());

        // The fifth play resets the counter to 1 and shows the interstitial once.
        clickRow(4);
        assertEquals(1, playCount());
        assertEquals(shown + 1, activity.interstitialAd.shownCount);

        // The first sleep timer selection shows its ad once; the second leaves that count at 1.
        select(R.id.menu_countdown_timer);
        assertEquals(1, activity.sleepTimerAd.shownCount);
        assertFalse(activity.sleepTimerAd.a.b());
        select(R.id.menu_countdown_timer);
        assertEquals(1, activity.sleepTimerAd.shownCount);
        assertTrue(activity.sleepTimerAd.a.b());
    }
}
