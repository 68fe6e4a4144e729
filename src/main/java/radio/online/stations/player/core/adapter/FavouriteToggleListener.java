/*
 * Callback the station list calls when a row's favourite box is clicked.
 */
package radio.online.stations.player.core.adapter;

import radio.online.stations.player.core.model.Station;

public interface FavouriteToggleListener {

    void toggleFavourite(Station station, int position);
}
