/*
 * Shows the public stations list as rows of logo, name and favourite box, and hands row clicks and
 * favourite clicks to the two listeners given at construction. Each row is filled from the list
 * when it is bound.
 */
package radio.online.stations.player.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.z9.jur.romanianradiostations.romaniaradio.R;

import radio.online.stations.player.core.model.Station;

import java.util.ArrayList;
import java.util.List;

public class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationViewHolder> {

    /**
     * Callers fill or replace this list; the adapter counts rows and binds them from it directly.
     */
    public List<Station> stations = new ArrayList<>();
    private final Context context;
    private final StationClickListener stationClickListener;
    private final FavouriteToggleListener favouriteToggleListener;

    public StationAdapter(Context context, StationClickListener stationClickListener,
                          FavouriteToggleListener favouriteToggleListener) {
        this.context = context;
        this.stationClickListener = stationClickListener;
        this.favouriteToggleListener = favouriteToggleListener;
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_radio_station, parent, false);
        return new StationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StationViewHolder holder, final int position) {

        final Station station = stations.get(position);

        // The icon id is a drawable resource name looked up at runtime. getIdentifier returns 0
        // when no drawable has that name, and that case falls back to the default logo.
        int imageResource = context.getResources().getIdentifier(station.iconId, "drawable", context.getPackageName());

        if (imageResource == 0) {
            imageResource = R.drawable.ic_default_radio_station_logo;
        }
        holder.logo.setImageResource(imageResource);
        holder.name.setText(station.name);
        // Only a favourite value of exactly 1.0 shows as checked.
        holder.favourite.setChecked(station.favourite == 1.0f);

        // Listeners are set again on every bind because holders are reused. The station and
        // position they capture are those of this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stationClickListener.onStationClick(station, position);
            }
        });
        holder.favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favouriteToggleListener.toggleFavourite(station, position);
                // The box toggles itself on click. Resetting it from the station after the
                // listener runs makes it show the stored favourite value, not just the click.
                holder.favourite.setChecked(station.favourite == 1.0f);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    /**
     * Holds a row's three views, looked up once per holder rather than on every bind.
     */
    public static class StationViewHolder extends RecyclerView.ViewHolder {

        public ImageView logo;
        public TextView name;
        public CheckBox favourite;

        public StationViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.item_radio_station_iv_logo);
            name = itemView.findViewById(R.id.item_radio_station_tv_name);
            favourite = itemView.findViewById(R.id.item_radio_station_cb_favourite);
        }
    }
}
