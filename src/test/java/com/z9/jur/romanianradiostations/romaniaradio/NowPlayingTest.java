/*
 * Checks that the stream title of the playing station reaches MainActivity's control bar and keeps
 * up with the stream. A title with a " - " is split into artist and song, and a title without one
 * is shown whole. After the screen is recreated, only the new activity takes a metadata broadcast.
 * Each test serves a station, stores it, launches the screen and then polls the UI fields with
 * waitUntil.
 */
package com.z9.jur.romanianradiostations.romaniaradio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.z9.jur.romanianradiostations.romaniaradio.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radio.online.stations.player.core.model.Station;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest extends AppDriver {

    @Test
    public void streamTitleShowsInControlBarAndFollowsTheStream() throws Exception {
        Radio kiss = new Radio();
        kiss.title = "Smiley - Vals";
        storeStations(new Station("Kiss FM", "logo_kiss_fm", serve("/kiss", kiss)));
        final MainActivity activity = launch();

        clickRow(0);
        // The title "Smiley - Vals" is expected to split at " - " into artist "Smiley" and song
        // "Vals"; waitUntil is needed because the title shows only after the tap has led to the
        // stream being fetched.
        waitUntil(() -> activity.songTitleText.getText().toString().equals("Vals"));
        assertEquals("Smiley", activity.songArtistNameText.getText().toString());

        // Changing the served title mid-play must update the bar without a new tap, so the test
        // expects the change to be picked up from the live stream.
        kiss.title = "Inna - Hot";
        waitUntil(() -> activity.songTitleText.getText().toString().equals("Hot"));
        assertEquals("Inna", activity.songArtistNameText.getText().toString());
    }

    @Test
    public void titleWithoutSeparatorIsAllArtist() throws Exception {
        Radio rock = new Radio();
        rock.title = "Rock FM Live";
        storeStations(new Station("Rock FM", "default", serve("/rock", rock)));
        final MainActivity activity = launch();

        clickRow(0);
        // With no separator the whole title goes to the combined artistAndSongText field instead
        // of being split.
        waitUntil(() -> activity.artistAndSongText.getText().toString().equals("Rock FM Live"));
    }

    @Test
    public void recreatedScreenAloneTakesTheTitle() throws Exception {
        preferences.edit().putString("CURRENT_RADIO_STATION_ICON_ID", "logo_kiss_fm").apply();
        MainActivity old = launch();
        // recreate() replaces the activity, and old keeps a reference to the replaced instance so
        // the test can check that it no longer takes titles.
        controller.recreate();
        settle();

        // The metadata broadcast is sent by hand with the extras the activity reads, so this test
        // needs no stream.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA")
                .putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_ARTIST_NAME", "Inna")
                .putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_TITLE_NAME", "Hot"));
        settle();

        assertEquals("Hot", controller.get().songTitleText.getText().toString());
        // The replaced instance's field stays empty, which shows that only the live activity
        // handles the broadcast.
        assertEquals("", old.songTitleText.getText().toString());
    }
}
