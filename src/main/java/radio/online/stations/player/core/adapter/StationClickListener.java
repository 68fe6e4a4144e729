/*
 * Callback the station list calls when a whole row is clicked.
 */
package radio.online.stations.player.core.adapter;

import radio.online.stations.player.core.model.Station;

public interface StationClickListener {

    void onStationClick(Station station, int position);
}
