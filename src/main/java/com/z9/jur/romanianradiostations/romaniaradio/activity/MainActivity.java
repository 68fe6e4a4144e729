/*
 * Lists radio stations from a SQLite-backed StationDatabase, plays the chosen one by starting
 * ForegroundMusicService, and drives a control bar with rewind, play/pause and forward buttons.
 * The current station's name, icon id, stream address and list position are kept in
 * SharedPreferences. playStation writes them, and onClick, the favourites menu, the search
 * listeners and both receivers read them back, so these keys are the state all of them share.
 * onCreate has to run first: it binds the views, fills the adapter, rebuilds the database from the
 * bundled JSON asset when its version changes, creates serviceIntent and registers two local
 * broadcast receivers. The favourites toggle and the search box each refill the adapter's list in
 * place and look up the current station's index again, so forward and rewind step through the list
 * that is on screen.
 */
package com.z9.jur.romanianradiostations.romaniaradio.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import c.b.b.b.a.h;
import c.b.b.b.d.n.o;
import c.b.b.b.g.a.b0;
import radio.online.stations.player.core.database.StationDatabase;
import radio.online.stations.player.core.model.Station;
import radio.online.stations.player.core.task.ServiceStateTask;
import radio.online.stations.player.core.adapter.FavouriteToggleListener;
import radio.online.stations.player.core.adapter.StationAdapter;
import radio.online.stations.player.core.adapter.StationClickListener;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.z9.jur.romanianradiostations.romaniaradio.R;
import com.z9.jur.romanianradiostations.romaniaradio.service.ForegroundMusicService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's favourite-toggle and station-click listener and as the click listener
 * for the three control-bar buttons, so each user action arrives through one of those callbacks.
 */
public class MainActivity extends AppCompatActivity
        implements FavouriteToggleListener, StationClickListener, View.OnClickListener {

    /**
     * Shows stationAdapter with a vertical LinearLayoutManager and divider lines, set up in
     * onCreate.
     */
    public RecyclerView stationsList;
    /**
     * Its stations list is replaced in place (clear, addAll, notifyDataSetChanged) whenever the
     * mode or the search text changes. Indexes into it are what
     * CURRENT_RADIO_STATION_POSITION_IN_LIST refers to.
     */
    public StationAdapter stationAdapter;
    /**
     * Static, so it outlives any one activity instance. The search listeners set it to the
     * non-empty query, and it is reset to "" on an empty query and in onDestroy.
     */
    public static String currentSearchQuery = "";
    /**
     * Created in onCreate. The favourites menu branch opens its own StationDatabase instances
     * instead of using this one.
     */
    public StationDatabase stationDatabase;
    /**
     * The private "RomanianRadioOnline" preferences file, opened in onCreate; every
     * CURRENT_RADIO_STATION_* and SHARED_PREFERENCES_* key used here lives in it.
     */
    public SharedPreferences preferences;
    /**
     * Built near the end of onCreate, before any click can be delivered. Every startService and
     * stopService call in this class uses this one intent.
     */
    public Intent serviceIntent;
    /**
     * The control bar has two layouts: icon plus separate artist and title lines, or station name
     * plus one combined "artist - title" line. updateCurrentStationView and metadataReceiver
     * choose between them the same way.
     */
    public TextView emptyListText, radioStationNameText, artistAndSongText;
    public ImageView selectedRadioIcon, rewindButton, playPauseButton, forwardButton;
    public ProgressBar loadingBar;
    public TextView songArtistNameText, songTitleText;
    /**
     * Both are created in onCreate with separate unit ids. interstitialAd is used from
     * playStation, and sleepTimerAd when the sleep timer menu item opens.
     */
    public h interstitialAd, sleepTimerAd;
    /**
     * Replaced by a new task on each play, in onCreate when the service is running, and in
     * onStart.
     */
    public ServiceStateTask serviceStateTask;

    @Override
    public void toggleFavourite(Station station, int position) {

        // Only exactly 0.0f counts as not favourite; any other value is cleared to 0.0f.
        if (station.favourite == 0.0f) {

            station.favourite = 1.0f;

        } else {

            station.favourite = 0.0f;
        }

        stationDatabase.updateStation(station);

        // Only the favourites view is rebuilt, because only there does the set of shown rows
        // depend on the flag.
        if (preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false)) {

            List<Station> favouriteStations = stationDatabase.getFavouriteStations();
            stationAdapter.stations.clear();
            stationAdapter.stations.addAll(favouriteStations);
            stationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStationClick(Station station, int position) {

        if (preferences
                .getString("CURRENT_RADIO_STATION_NAME", "") .equals(station.name)
                && o.a(ForegroundMusicService.class, MainActivity.this)) {

            if (!ForegroundMusicService.paused) {

                stopService(serviceIntent);
                playPauseButton.setImageResource(R.drawable.ic_play_button);
                return;

            } else {

                stopService(serviceIntent);
            }
        }
        playStation(station, position);
    }

    /**
     * Starts playback of a station and records it as current. Callers pass the station's index in
     * the adapter's current list, or -1 when it is unknown, and forward and rewind later step from
     * that stored index. The method also counts plays so that an interstitial can be tried on
     * every fourth one.
     */
    public final void playStation(Station station, int position) {

        songArtistNameText.setText("");
        songTitleText.setText("");

        // The network counts as connected only when there is an active network that reports both
        // connected and available.
        boolean isConnected = false;

        ConnectivityManager cm =
                (ConnectivityManager)getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null
                && activeNetwork.isConnected()
                && activeNetwork.isAvailable()) {
            isConnected = true;
        }

        // The toast is only a warning: the method goes on to start playback whether or not a
        // network was found.
        if (!isConnected) {

            Toast.makeText(getApplicationContext(),
                    "Check your internet connection",
                    Toast.LENGTH_LONG).show();
        }

        // Stopping first means the following startService begins a new run instead of only sending
        // another start request to the running instance.
        boolean serviceRunning =
                o.a(ForegroundMusicService.class, MainActivity.this);

        if (serviceRunning) {
            stopService(serviceIntent);
        }
        // The four keys are written before startService and before updateCurrentStationView, which
        // reads the icon id and name straight back.
        preferences
                .edit()
                .putString("CURRENT_RADIO_STATION_ICON_ID", station.iconId)
                .apply();
        preferences
                .edit()
                .putString("CURRENT_RADIO_STATION_NAME", station.name)
                .apply();
        preferences
                .edit()
                .putString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", station.urlAddress)
                .apply();
        preferences
                .edit()
                .putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", position)
                .apply();

        startService(serviceIntent);

        updateCurrentStationView();

        playPauseButton.setImageResource(R.drawable.ic_pause_button);

        // The loading bar stays visible until playbackStateReceiver gets a broadcast whose
        // buffering flag is false.
        loadingBar.setVisibility(View.VISIBLE);

        serviceStateTask = new ServiceStateTask(MainActivity.this);
        serviceStateTask.execute();

        // The interstitial is shown once the play counter reaches three and the ad is loaded
        int countPlayPressed = preferences
                .getInt("SHARED_PREFERENCES_PRESSED_PLAY_BUTTON_COUNT", 0);

        // Trace: the stored counter goes 0, 1, 2, 3 over the first three plays. On the fourth play
        // the value read is 3. If interstitialAd.a.b() is true, interstitialAd.a.c() runs, the
        // counter resets and then ends at 1. Otherwise a new request is made and the counter
        // becomes 4, so every later play tries again until the first branch runs.
        if (countPlayPressed >= 3) {

            if (interstitialAd.a.b()) {

                interstitialAd.a.c();
                preferences
                        .edit()
                        .putInt("SHARED_PREFERENCES_PRESSED_PLAY_BUTTON_COUNT", 0)
                        .apply();
                countPlayPressed = 0;

            } else {

                Bundle extras = new Bundle();
                // The AdMob extra that limits ad content to the G rating. It goes on every request
                // built with extras in this class.
                extras.putString("max_ad_content_rating", "G");

                c.b.b.b.a.d.a_2 requestBuilder = new c.b.b.b.a.d.a_2();
                requestBuilder.a(AdMobAdapter.class, extras);
                interstitialAd.a.a(requestBuilder.a().a);
            }
        }
        // Incremented on every play, whichever ad branch ran.
        countPlayPressed++;

        preferences
                .edit()
                .putInt("SHARED_PREFERENCES_PRESSED_PLAY_BUTTON_COUNT", countPlayPressed)
                .apply();
    }

    @Override
    public void onClick(View v) {

        Station station;
        int position;
        if (v.getId() == R.id.layout_main_control_bar_ib_play_pause_button) {

            // When the o.a check passes, the button pauses or resumes. Resuming stops the service
            // and replays the saved station through playStation, so the play counter and position
            // keys are updated as on any other play.
            if (o.a(ForegroundMusicService.class, MainActivity.this)) {

                if (!ForegroundMusicService.paused) {

                    stopService(serviceIntent);
                    playPauseButton.setImageResource(R.drawable.ic_play_button);

                } else {

                    stopService(serviceIntent);

                    station = new Station(preferences.getString("CURRENT_RADIO_STATION_NAME", ""),
                            preferences.getString("CURRENT_RADIO_STATION_ICON_ID", ""),
                            preferences.getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", ""));

                    position = preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1);

                    playStation(station, position);
                }

            } else {

                // With the check false, play resumes the last saved station, but only if a name
                // and an icon id were ever saved; otherwise the tap does nothing.
                if (!preferences.getString("CURRENT_RADIO_STATION_NAME", "").equals("")
                        && !preferences.getString("CURRENT_RADIO_STATION_ICON_ID", "").equals("")) {

                    station = new Station(preferences.getString("CURRENT_RADIO_STATION_NAME", ""),
                            preferences.getString("CURRENT_RADIO_STATION_ICON_ID", ""),
                            preferences.getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", ""));

                    position = preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1);

                    playStation(station, position);
                }
            }

        } else if (v.getId() == R.id.layout_main_control_bar_ib_forward_button) {

            // If a station name is saved, or the list is empty, forward steps from the saved
            // position; otherwise it starts at index 0. With an empty list nothing plays, because
            // every inner branch also needs a non-empty adapter.
            if (!preferences.getString("CURRENT_RADIO_STATION_NAME", "").equals("")
                    || stationAdapter.getItemCount() <= 0) {

                position = preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1);

                // -1 is stored when the current station is not in the shown list (favourites
                // toggle, search), so forward starts again from the top.
                if (position != -1) {

                    // Forward wraps around: with stationAdapter.getItemCount() equal to 5, position 4 moves
                    // to index 0.
                    if (position + 1 < stationAdapter.getItemCount()) {

                        playStation(stationAdapter.stations.get(position + 1), position + 1);

                    } else if (stationAdapter.getItemCount() > 0) {

                        playStation(stationAdapter.stations.get(0), 0);
                    }

                } else if (stationAdapter.getItemCount() > 0) {

                    playStation(stationAdapter.stations.get(0), 0);
                }

            } else if (stationAdapter.getItemCount() > 0) {

                playStation(stationAdapter.stations.get(0), 0);
            }

        } else if (v.getId() == R.id.layout_main_control_bar_iv_rewind_button) {

            // Without a saved station name, rewind starts at index 0.
            if (!preferences.getString("CURRENT_RADIO_STATION_NAME", "").equals("")) {

                position = preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1);

                if (position != -1) {

                    // Rewind wraps the other way: position 0 moves to the last index, 4 when
                    // stationAdapter.getItemCount() is 5. A saved position beyond the list, as can remain
                    // after filtering, also goes to the last index.
                    if ((position - 1) >= 0
                            && (position - 1) < stationAdapter.getItemCount()) {

                        playStation(stationAdapter.stations.get(position - 1), position - 1);

                    } else if (stationAdapter.getItemCount() > 0) {

                        playStation(
                                stationAdapter.stations.get(stationAdapter.getItemCount() - 1),
                                stationAdapter.getItemCount() - 1);
                    }

                } else if (stationAdapter.getItemCount() > 0) {

                    // A saved position of -1 sends rewind to index 0, not to the last index as the
                    // wrap above does.
                    playStation(stationAdapter.stations.get(0), 0);
                }

            } else if (stationAdapter.getItemCount() > 0) {

                playStation(stationAdapter.stations.get(0), 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate and setContentView so the layout inflates with AppTheme.
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        preferences = this.getSharedPreferences("RomanianRadioOnline", Context.MODE_PRIVATE);

        b0.a().a(getApplicationContext(), getString(R.string.app_admob_id));

        AdView adView = findViewById(R.id.activity_main_av_top_banner);

        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");

        // The top banner is requested at once with the G-rating extra.
        c.b.b.b.a.d.a_2 bannerRequestBuilder = new c.b.b.b.a.d.a_2();
        bannerRequestBuilder.a(AdMobAdapter.class, extras);
        adView.a(bannerRequestBuilder.a());

        interstitialAd = new h(this);
        interstitialAd.a(getString(R.string.main_activity_interstitial_ad_unit_id));

        extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");

        // nextInt(5) returns 0 to 4, so the launch-time interstitial request is made on roughly
        // one launch in five. Otherwise the first request for it comes from playStation once the
        // play counter has reached 3.
        Random random = new Random();
        int adsRandomPercentage = random.nextInt(5);

        if (adsRandomPercentage == 0) {

            c.b.b.b.a.d.a_2 interstitialRequestBuilder = new c.b.b.b.a.d.a_2();
            interstitialRequestBuilder.a(AdMobAdapter.class, extras);
            interstitialAd.a.a(interstitialRequestBuilder.a().a);
        }

        // Unlike interstitialAd, the sleep timer ad is requested on every launch, so it has a
        // chance to be ready when the menu item is first used.
        sleepTimerAd = new h(this);
        sleepTimerAd.a(
                getString(R.string.main_activity_interstitial_ad_unit_id_after_open_sleep_timer));

        extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");

        c.b.b.b.a.d.a_2 sleepTimerRequestBuilder = new c.b.b.b.a.d.a_2();
        sleepTimerRequestBuilder.a(AdMobAdapter.class, extras);
        sleepTimerAd.a.a(sleepTimerRequestBuilder.a().a);

        sleepTimerAd.a.a(
                new c.b.b.b.a.d.a_2()
                        .a().a);

        stationsList = findViewById(R.id.activity_main_rv_radio_stations_list);
        stationsList.addItemDecoration(new DividerItemDecoration(stationsList.getContext(),
                LinearLayoutManager.VERTICAL));

        selectedRadioIcon =
                findViewById(R.id.layout_main_control_bar_iv_selected_radio_icon);
        rewindButton =
                findViewById(R.id.layout_main_control_bar_iv_rewind_button);
        playPauseButton =
                findViewById(R.id.layout_main_control_bar_ib_play_pause_button);
        forwardButton =
                findViewById(R.id.layout_main_control_bar_ib_forward_button);
        loadingBar =
                findViewById(R.id.layout_main_control_bar_pb_loading_bar);
        songArtistNameText =
                findViewById(R.id.layout_main_control_bar_tv_song_artist_name);
        songTitleText =
                findViewById(R.id.layout_main_control_bar_tv_song_title);

        emptyListText = findViewById(R.id.activity_main_emtpy_list_textView);
        radioStationNameText =
                findViewById(R.id.layout_main_control_bar_tv_radio_station_name);
        artistAndSongText =
                findViewById(R.id.layout_main_control_bar_tv_artist_and_song_name);

        // The activity is passed for all three parameters, since it implements both listener
        // interfaces the adapter takes.
        stationAdapter = new StationAdapter(this, this, this);

        stationDatabase = new StationDatabase(this);

        // The empty-list text is shown only in favourites mode when there are no favourites; the
        // full list always hides it.
        if (preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false)) {

            List<Station> favouriteStations = stationDatabase.getFavouriteStations();
            stationAdapter.stations.clear();
            stationAdapter.stations.addAll(favouriteStations);
            stationAdapter.notifyDataSetChanged();

            if (stationAdapter.getItemCount() <= 0) {

                emptyListText.setVisibility(View.VISIBLE);

            } else {

                emptyListText.setVisibility(View.GONE);
            }

        } else {

            List<Station> allStations = stationDatabase.getAllStations();
            stationAdapter.stations.clear();
            stationAdapter.stations.addAll(allStations);
            stationAdapter.notifyDataSetChanged();

            emptyListText.setVisibility(View.GONE);
        }
        stationsList.setLayoutManager(new LinearLayoutManager(this));
        stationsList.setAdapter(stationAdapter);

        AssetManager assetManager = this.getAssets();

        // Reads the whole asset into a buffer sized by available() and decodes it as UTF-8.
        String json = null;
        try {
            InputStream is = assetManager.open("romanian_radio_stations.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        }
        try {

            JSONObject jsonObj = new JSONObject(json);

            JSONObject romanianRadioObj = jsonObj.getJSONObject("romanianRadio");

            // The asset's stationDatabaseVersion is compared with the version saved after the last
            // successful rebuild. A different version triggers a rebuild.
            String stationDatabaseVersion = romanianRadioObj.getString("stationDatabaseVersion");

            boolean emptyDatabase = false;

            // Even with the same version, an empty station table forces a rebuild. The database is
            // closed right after the row count.
            if (stationDatabaseVersion.equals(preferences.getString("CURRENT_DATABASE_VERSION", ""))) {

                SQLiteDatabase db = stationDatabase.getWritableDatabase();
                long stationEntries = DatabaseUtils.queryNumEntries(db, "station");

                db.close();

                if (stationEntries == 0) {

                    emptyDatabase = true;
                }
            }

            // Rebuild the station table from the bundled list, keeping the favourite stations
            if (!stationDatabaseVersion.equals(preferences.getString("CURRENT_DATABASE_VERSION", ""))
                    || emptyDatabase) {

                JSONObject radioStationsObj = romanianRadioObj.getJSONObject("station");

                String key;
                Iterator<String> iteratorObj = radioStationsObj.keys();

                Station station;
                JSONObject radioObj;

                // The favourites are read before the table is cleared. Afterwards each of these
                // Station objects is set to 1.0f and written back through updateStation, so the
                // favourite flags carry over to the new rows.
                List<Station> favouriteStations = stationDatabase.getFavouriteStations();

                SQLiteDatabase db = stationDatabase.getWritableDatabase();

                db.delete("station", null, null);
                db.close();

                // The stations are keyed by the JSON key parsed as an integer, and TreeMap returns
                // them in ascending numeric order. Keys "10", "2" and "1" are inserted as 1, 2,
                // 10, not in text order 1, 10, 2. A non-numeric key throws NumberFormatException,
                // which the JSONException catch does not handle. Keys such as "01" and "1" map to
                // the same entry, and the later one wins.
                Map<Integer, Station> mapRadioStation = new TreeMap<>();

                while (iteratorObj.hasNext()) {

                    key = iteratorObj.next();

                    radioObj = radioStationsObj.getJSONObject(key);

                    station = new Station();

                    station.name = radioObj.getString("name");
                    station.iconId = radioObj.getString("iconUrlAddress");
                    station.urlAddress = radioObj.getString("radioUrlAddress");

                    mapRadioStation.put(Integer.valueOf(key), station);
                }

                stationDatabase.addStations(new ArrayList<>(mapRadioStation.values()));

                for (Station radioStation : favouriteStations) {

                    radioStation.favourite = 1.0f;

                    stationDatabase.updateStation(radioStation);
                }

                List<Station> refreshedStations;

                // The adapter is refilled for the current mode so the new rows and flags show
                // without a restart.
                if (preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false)) {

                    refreshedStations = stationDatabase.getFavouriteStations();
                    stationAdapter.stations.clear();

                } else {

                    refreshedStations = stationDatabase.getAllStations();
                    stationAdapter.stations.clear();
                }
                stationAdapter.stations.addAll(refreshedStations);
                stationAdapter.notifyDataSetChanged();

                // The version is saved only after the rebuild finishes. If a JSONException is
                // thrown earlier, the old version stays and the next launch tries again.
                preferences
                        .edit()
                        .putString("CURRENT_DATABASE_VERSION", stationDatabaseVersion)
                        .apply();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A TextView with marquee ellipsizing scrolls only while it is selected, so this lets long
        // artist and title texts scroll.
        songArtistNameText.setSelected(true);
        songTitleText.setSelected(true);

        rewindButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);

        rewindButton.setImageResource(R.drawable.ic_rewind_button);

        // The play/pause icon is set from the o.a check and ForegroundMusicService.paused, so a
        // recreated activity matches the playback already in progress. The state task is also
        // restarted.
        boolean serviceRunning =
                o.a(ForegroundMusicService.class, MainActivity.this);

        if (serviceRunning) {

            if (!ForegroundMusicService.paused) {

                playPauseButton.setImageResource(R.drawable.ic_pause_button);

            } else {

                playPauseButton.setImageResource(R.drawable.ic_play_button);
            }
            serviceStateTask = new ServiceStateTask(MainActivity.this);
            serviceStateTask.execute();

        } else {

            playPauseButton.setImageResource(R.drawable.ic_play_button);
        }

        forwardButton.setImageResource(R.drawable.ic_forward_button);

        serviceIntent = new Intent(MainActivity.this, ForegroundMusicService.class);

        updateCurrentStationView();

        Toolbar toolbar = findViewById(R.id.activity_main_toolbar_menu);

        setSupportActionBar(toolbar);

        // These receivers only get in-process broadcasts sent through LocalBroadcastManager with
        // these two actions. onDestroy unregisters them.
        LocalBroadcastManager.getInstance(this).registerReceiver(playbackStateReceiver,
                new IntentFilter("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(metadataReceiver,
                new IntentFilter("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA"));
    }

    /**
     * Updates the play/pause icon, the station view and the loading bar from service broadcasts.
     * When the paused extra is missing it reads as false, so the icon then follows the o.a check
     * on the service.
     */
    public BroadcastReceiver playbackStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean isPaused =
                    intent.getBooleanExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE_IS_PAUSED",
                            false);

            if (playPauseButton != null) {

                if (isPaused) {

                    playPauseButton.setImageResource(R.drawable.ic_play_button);

                } else {

                    boolean serviceRunning =
                            o.a(ForegroundMusicService.class, getApplicationContext());
                    if (serviceRunning) {

                        playPauseButton.setImageResource(R.drawable.ic_pause_button);

                    } else {

                        playPauseButton.setImageResource(R.drawable.ic_play_button);
                    }
                }
            }

            updateCurrentStationView();

            // A broadcast without the buffering extra reads as false and hides the loading bar
            // that playStation made visible.
            boolean isBuffering =
                    intent.getBooleanExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE_IS_BUFFERING",
                            false);

            if (isBuffering) {

                if (loadingBar != null) {

                    loadingBar.setVisibility(View.VISIBLE);
                }

            } else {

                if (loadingBar != null) {

                    loadingBar.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Shows song metadata in whichever control-bar layout updateCurrentStationView picked, using
     * the same drawable lookup on the saved icon id. Nothing is shown until an icon id has been
     * saved. The literal text "null" is never displayed.
     */
    public BroadcastReceiver metadataReceiver = new BroadcastReceiver() {

        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {

            String songArtistName =
                    intent.getStringExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_ARTIST_NAME");
            String songTitle =
                    intent.getStringExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_TITLE_NAME");

            String iconId = preferences.getString("CURRENT_RADIO_STATION_ICON_ID", "");

            if (!iconId.equals("")) {

                int imageResource = getResources().getIdentifier(iconId, "drawable",
                        getPackageName());

                if (imageResource != 0) {

                    if (songArtistNameText != null
                            && !songArtistNameText.getText().equals(songArtistName)
                            && !songArtistName.equals("null")) {

                        songArtistNameText.setText(songArtistName);
                    }

                    if (songTitleText != null
                            && !songTitleText.getText().equals(songTitle)
                            && !songTitle.equals("null")) {

                        songTitleText.setText(songTitle);
                    }

                } else {

                    // In the single-line layout both parts must be non-"null". Artist "A" with
                    // title "" shows "A", and artist "A" with title "B" shows "A - B".
                    if (artistAndSongText != null
                            && !artistAndSongText
                            .getText()
                            .equals(songArtistName
                                    + " - "
                                    + songTitle)
                            && !songArtistName
                            .equals("null")
                            && !songTitle
                            .equals("null")) {

                        if (songTitle.equals("")) {

                            artistAndSongText.setText(songArtistName);

                        } else {

                            artistAndSongText.setText(songArtistName + " - " + songTitle);
                        }
                    }
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        Station stationItem;

        if (menuItem.getItemId() == R.id.menu_favourite_stations) {

            if (!menuItem.isChecked()) {

                preferences
                        .edit()
                        .putBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", true)
                        .apply();
                menuItem.setChecked(true);

                StationDatabase database = new StationDatabase(this);

                List<Station> favouriteStations = database.getFavouriteStations();
                stationAdapter.stations.clear();
                stationAdapter.stations.addAll(favouriteStations);
                stationAdapter.notifyDataSetChanged();

                // The saved position starts at -1, so forward and rewind begin fresh unless the
                // current station is found among the favourites below.
                preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1).apply();

                if (stationAdapter.getItemCount() > 0) {

                    emptyListText.setVisibility(View.GONE);

                } else {

                    emptyListText.setVisibility(View.VISIBLE);

                    return super.onOptionsItemSelected(menuItem);
                }

                String currentStationName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");

                for (int index = 0; index < stationAdapter.stations.size(); index++) {

                    stationItem = stationAdapter.stations.get(index);

                    if (stationItem.name.toUpperCase().equals(currentStationName.toUpperCase())) {

                        preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", index).apply();

                        break;
                    }
                }

            } else {

                // Turning favourites off loads every station, hides the empty text and stores the
                // current station's index in the full list when its name is found.
                preferences
                        .edit()
                        .putBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false)
                        .apply();
                menuItem.setChecked(false);

                StationDatabase database = new StationDatabase(this);

                List<Station> allStations = database.getAllStations();
                stationAdapter.stations.clear();
                stationAdapter.stations.addAll(allStations);
                stationAdapter.notifyDataSetChanged();

                emptyListText.setVisibility(View.GONE);

                String currentStationName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");

                for (int index = 0; index < stationAdapter.stations.size(); index++) {

                    stationItem = stationAdapter.stations.get(index);

                    if (stationItem.name.toUpperCase().equals(currentStationName.toUpperCase())) {

                        preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", index).apply();

                        break;
                    }
                }
            }
        } else if (menuItem.getItemId() == R.id.menu_privacy_policy) {

            // Privacy policy, more apps and rating each open a URL taken from string resources
            // with ACTION_VIEW.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.privacy_policy_url_address)));
            startActivity(browserIntent);

        } else if (menuItem.getItemId() == R.id.menu_countdown_timer) {

            // The sleep timer activity starts first. Then sleepTimerAd.a.c() runs if
            // sleepTimerAd.a.b() is true; otherwise a new plain request is made for the next time.
            Intent sleepTimerIntent = new Intent(this, SleepTimerActivity.class);
            startActivity(sleepTimerIntent);

            if (sleepTimerAd.a.b()) {

                sleepTimerAd.a.c();

            } else {

                sleepTimerAd.a.a(
                        new c.b.b.b.a.d.a_2()
                                .a().a);
            }
        } else if (menuItem.getItemId() == R.id.menu_more_apps) {

            Intent browserIntent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_apps_url_address)));
            startActivity(browserIntent);

        } else if (menuItem.getItemId() == R.id.menu_rate_app) {

            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.google_play_app_url_address)));
            startActivity(browserIntent);
    }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);

        SearchView searchView =
                (SearchView) menu.findItem(R.id.menu_search).getActionView();

        boolean isFavourite = preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false);

        MenuItem favouriteStationsItem = menu.findItem(R.id.menu_favourite_stations);

        if (!isFavourite) {

            favouriteStationsItem.setChecked(false);

        } else {

            favouriteStationsItem.setChecked(true);
        }

        // Submit and text change filter in the same way. On each call the base list is reloaded
        // from the database for the current mode and filtered by case-insensitive substring. The
        // current station's index in the result is then stored, or -1 if it is not there. For
        // example, query "jazz" keeps "Jazz Radio" and, if that is current at filtered index 0,
        // stores 0.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                Station stationItem;
                List<Station> listItems;
                if (preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false)) {
                    listItems = stationDatabase.getFavouriteStations();
                } else {
                    listItems = stationDatabase.getAllStations();
                }

                // A null or empty query restores the whole base list. The saved position is
                // updated only if the current station is found, so otherwise the previous value
                // stays.
                if (query != null
                        && query.length() != 0) {

                    List<Station> tempList = new ArrayList<>();

                    for (int index = 0; index < listItems.size(); index++) {

                        stationItem = listItems.get(index);

                        if (stationItem.name.toUpperCase().contains(query.toUpperCase())) {
                            tempList.add(stationItem);

                        }
                    }
                    boolean match = false;

                    String currentStationName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");

                    if (!currentStationName.equals("")) {

                        for (int index = 0; index < tempList.size(); index++) {

                            stationItem = tempList.get(index);

                            if (stationItem.name.toUpperCase().equals(currentStationName.toUpperCase())) {

                                preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", index).apply();

                                match = true;

                                break;
                            }
                        }
                    }
                    if (!match) {

                        preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1).apply();
                    }
                    currentSearchQuery = query;

                    stationAdapter.stations.clear();
                    stationAdapter.stations.addAll(tempList);
                    stationAdapter.notifyDataSetChanged();

                } else {

                    stationAdapter.stations.clear();
                    stationAdapter.stations.addAll(listItems);
                    stationAdapter.notifyDataSetChanged();

                    currentSearchQuery = "";

                    String currentStationName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");

                    for (int index = 0; index < listItems.size(); index++) {

                        stationItem = listItems.get(index);

                        if (stationItem.name.toUpperCase().equals(currentStationName.toUpperCase())) {

                            preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", index).apply();

                            break;
                        }
                    }
                }

                // Returning false leaves the SearchView to perform its default action on submit.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                Station stationItem;
                List<Station> listItems;
                if (preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false)) {
                    listItems = stationDatabase.getFavouriteStations();
                } else {
                    listItems = stationDatabase.getAllStations();
                }

                if (query != null
                        && query.length() != 0) {

                    List<Station> tempList = new ArrayList<>();

                    for (int index = 0; index < listItems.size(); index++) {

                        stationItem = listItems.get(index);

                        if (stationItem.name.toUpperCase().contains(query.toUpperCase())) {
                            tempList.add(stationItem);

                        }
                    }
                    boolean match = false;

                    String currentStationName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");

                    if (!currentStationName.equals("")) {

                        for (int index = 0; index < tempList.size(); index++) {

                            stationItem = tempList.get(index);

                            if (stationItem.name.toUpperCase().equals(currentStationName.toUpperCase())) {

                                preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", index).apply();

                                match = true;

                                break;
                            }
                        }
                    }
                    if (!match) {

                        preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1).apply();
                    }
                    currentSearchQuery = query;

                    stationAdapter.stations.clear();
                    stationAdapter.stations.addAll(tempList);
                    stationAdapter.notifyDataSetChanged();

                } else {

                    stationAdapter.stations.clear();
                    stationAdapter.stations.addAll(listItems);
                    stationAdapter.notifyDataSetChanged();

                    currentSearchQuery = "";

                    String currentStationName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");

                    for (int index = 0; index < listItems.size(); index++) {

                        stationItem = listItems.get(index);

                        if (stationItem.name.toUpperCase().equals(currentStationName.toUpperCase())) {

                            preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", index).apply();

                            break;
                        }
                    }
                }

                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // The receivers registered in onCreate go with this instance, so a recreated activity
        // leaves no stale one behind.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackStateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(metadataReceiver);

        // The field is static, so it is cleared here to keep the next activity instance from
        // inheriting the last query.
        currentSearchQuery = "";
    }

    @Override
    public void onStart() {

        super.onStart();

        boolean serviceRunning;
        if (preferences != null) {

            preferences
                    .edit()
                    .putBoolean("SHARED_PREFERENCES_IS_MAIN_ACTIVITY_RUNNING", true)
                    .apply();
        }
        serviceRunning = o.a(ForegroundMusicService.class, MainActivity.this);

        if (serviceRunning) {

            serviceStateTask = new ServiceStateTask(MainActivity.this);
            serviceStateTask.execute();
        }
    }

    @Override
    public void onStop() {

        super.onStop();

        if (preferences != null) {

            preferences
                    .edit()
                    .putBoolean("SHARED_PREFERENCES_IS_MAIN_ACTIVITY_RUNNING", false)
                    .apply();
        }
    }

    /**
     * Switches the control bar between its two layouts based on the saved icon id. getIdentifier
     * looks up a drawable with that name and returns 0 when none exists. A match shows the icon
     * with the artist and title lines; no match shows the saved station name and the combined
     * line. With no icon id saved, the views stay as they are.
     */
    public final void updateCurrentStationView() {

        String iconId = preferences.getString("CURRENT_RADIO_STATION_ICON_ID", "");

        if (!iconId.equals("")) {

            int imageResource = getResources().getIdentifier(iconId, "drawable", getPackageName());

            if (imageResource != 0) {

                selectedRadioIcon.setVisibility(View.VISIBLE);
                songArtistNameText.setVisibility(View.VISIBLE);
                songTitleText.setVisibility(View.VISIBLE);

                radioStationNameText.setVisibility(View.GONE);
                artistAndSongText.setVisibility(View.GONE);

                selectedRadioIcon.setImageResource(imageResource);

            } else {

                selectedRadioIcon.setVisibility(View.GONE);
                songArtistNameText.setVisibility(View.GONE);
                songTitleText.setVisibility(View.GONE);

                radioStationNameText.setVisibility(View.VISIBLE);
                artistAndSongText.setVisibility(View.VISIBLE);

                radioStationNameText
                        .setText(preferences
                                .getString("CURRENT_RADIO_STATION_NAME", ""));
            }
        }
    }
}
