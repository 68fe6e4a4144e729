/*
 * Checks MainActivity's station list against the bundled stations and StationDatabase. It covers
 * the restored control bar, stars that survive a restart, the favourites-only mode kept across
 * restarts, and the empty-list text. It also covers rebuilding the table when the saved list
 * version is old, and case-insensitive search. The shown list is read from the adapter's stations
 * field and compared by name. restart destroys the activity before launching another, so only
 * state saved to preferences or the database can carry over.
 */
package com.z9.jur.romanianradiostations.romaniaradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.SearchView;


import com.z9.jur.romanianradiostations.romaniaradio.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radio.online.stations.player.core.database.StationDatabase;
import radio.online.stations.player.core.model.Station;

@RunWith(RobolectricTestRunner.class)
public class StationListTest extends AppDriver {

    /**
     * Both the adapter and the database are expected to list the bundled stations in this order,
     * and the row indexes in the tests follow it: row 2 is Europa FM, row 3 Kiss FM and row 4
     * Magic FM.
     */
    private static final List<String> BUNDLED = Arrays.asList("Radio Romania Actualitati", "Radio Romania Cultural",
            "Europa FM", "Kiss FM", "Magic FM", "Rock FM");

    /**
     * Reduces stations to their names so that whole lists can be compared with one assertEquals.
     */
    private static List<String> names(List<Station> stations) {
        List<String> names = new ArrayList<>();
        for (Station station : stations) {
            names.add(station.name);
        }
        return names;
    }

    private void restart() {
        // Taking the old activity through pause, stop and destroy first means the new one has only
        // saved state to go on.
        controller.pause().stop().destroy();
        launch();
    }

    private CheckBox star(int position) {
        return row(position).findViewById(R.id.item_radio_station_cb_favourite);
    }

    @Test
    public void opensOnBundledStationsAndRestoresControlBar() {
        // The current station is saved before launch, so the control bar is expected to show Rock
        // FM's name, with the play button because nothing is playing.
        preferences.edit().putString("CURRENT_RADIO_STATION_NAME", "Rock FM")
                .putString("CURRENT_RADIO_STATION_ICON_ID", "default").apply();

        MainActivity activity = launch();

        assertEquals(BUNDLED, names(activity.stationAdapter.stations));
        assertEquals(BUNDLED, names(new StationDatabase(app).getAllStations()));
        assertEquals("Rock FM", activity.radioStationNameText.getText().toString());
        assertTrue(visible(R.id.layout_main_control_bar_tv_radio_station_name));
        assertFalse(visible(R.id.activity_main_emtpy_list_textView));
        assertEquals(R.drawable.ic_play_button, imageOf(R.id.layout_main_control_bar_ib_play_pause_button));
    }

    @Test
    public void starredStationSurvivesRestartAndLeavesFavouritesWhenUnstarred() {
        launch();
        star(2).performClick();
        assertTrue(star(2).isChecked());

        restart();
        // favourite is a float on Station, and 1.0 marks a starred station read back after the
        // restart.
        assertEquals(1.0f, controller.get().stationAdapter.stations.get(2).favourite, 0f);
        assertTrue(star(2).isChecked());

        // In favourites mode Europa FM is the only station, so it sits on row 0; unstarring it
        // there must remove it from the shown list at once.
        select(R.id.menu_favourite_stations);
        star(0).performClick();
        assertTrue(controller.get().stationAdapter.stations.isEmpty());
    }

    @Test
    public void favouritesModeListsOnlyFavouritesAcrossRestarts() {
        launch();
        // Row 3 is Kiss FM.
        star(3).performClick();

        select(R.id.menu_favourite_stations);
        assertEquals(Arrays.asList("Kiss FM"), names(controller.get().stationAdapter.stations));

        restart();
        assertEquals(Arrays.asList("Kiss FM"), names(controller.get().stationAdapter.stations));
        // The mode itself is saved: after the restart the menu item is still checked and the list
        // is still filtered.
        assertTrue(menuItem(R.id.menu_favourite_stations).isChecked());

        // Selecting the checked item again switches back to all stations.
        select(R.id.menu_favourite_stations);
        assertEquals(BUNDLED, names(controller.get().stationAdapter.stations));
    }

    @Test
    public void emptyFavouritesShowTheEmptyListText() {
        launch();
        select(R.id.menu_favourite_stations);
        // With nothing starred the favourites list is empty, and the empty text must show both at
        // once and after a restart in that mode.
        assertTrue(visible(R.id.activity_main_emtpy_list_textView));

        restart();
        assertTrue(visible(R.id.activity_main_emtpy_list_textView));
    }

    @Test
    public void newStationListVersionRebuildsTableAndKeepsFavourites() {
        launch();
        star(4).performClick();
        // An extra station and an old version string are planted so that the restart finds a stale
        // table, and the version is expected to be rewritten to "1".
        new StationDatabase(app).addStations(Arrays.asList(new Station("Old Station", "default", "http://old.example")));
        preferences.edit().putString("CURRENT_DATABASE_VERSION", "0").apply();

        restart();

        assertEquals(BUNDLED, names(controller.get().stationAdapter.stations));
        // The rebuilt table drops Old Station but keeps Magic FM's star, so favourites are carried
        // across the rebuild.
        assertEquals(Arrays.asList("Magic FM"), names(new StationDatabase(app).getFavouriteStations()));
        assertEquals("1", preferences.getString("CURRENT_DATABASE_VERSION", ""));
    }

    @Test
    public void searchFiltersShownListByNameIgnoringCase() {
        launch();
        SearchView searchView = (SearchView) menuItem(R.id.menu_search).getActionView();

        // setQuery without submitting still fires the text-change listener, so filtering follows
        // typing; "fm" matches the four names ending in upper-case "FM".
        searchView.setQuery("fm", false);
        assertEquals(Arrays.asList("Europa FM", "Kiss FM", "Magic FM", "Rock FM"),
                names(controller.get().stationAdapter.stations));

        // Clearing the query restores the full bundled list.
        searchView.setQuery("", false);
        assertEquals(BUNDLED, names(controller.get().stationAdapter.stations));

        // Matching is on any part of the whole name, spaces included, ignoring case: "ROMANIA c"
        // is found only in "Radio Romania Cultural", since the other Romania station continues
        // with "Romania A".
        searchView.setQuery("ROMANIA c", true);
        assertEquals(Arrays.asList("Radio Romania Cultural"), names(controller.get().stationAdapter.stations));
    }
}
