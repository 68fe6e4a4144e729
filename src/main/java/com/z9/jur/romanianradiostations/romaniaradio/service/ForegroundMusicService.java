/*
 * Runs radio playback as a foreground service whose single notification, id 1, carries play-pause,
 * previous, next and exit buttons that send actions back to onStartCommand. The current station
 * lives in the SharedPreferences file RomanianRadioOnline: station switching writes its icon id,
 * name, URL and list position there, and initializePlayer reads the URL back to build a fresh
 * player. The static paused flag and activeCount are the shared playback state. Notification
 * buttons, media buttons, key events, the count-down and noisy-audio receivers and incoming calls
 * all act through play, pause, nextStation, previousStation or stopSelf. Paused and buffering
 * state reach the activity by local broadcast, and the listeners set up in onCreate and
 * setupListeners are undone in onDestroy.
 */
package com.z9.jur.romanianradiostations.romaniaradio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import c.b.b.a.b_2;
import c.b.b.a.d0;
import c.b.b.a.e0;
import c.b.b.a.g;
import c.b.b.a.i;
import c.b.b.a.n0.b0;
import c.b.b.a.n0.f0.h;
import c.b.b.a.n0.f0.l;
import c.b.b.a.n0.r;
import c.b.b.a.p0.c_2;
import c.b.b.a.r0.q;
import c.b.b.a.r0.t;
import c.b.b.a.s0.a0;
import c.b.b.a.w;
import c.b.b.a.x;
import c.b.b.b.d.n.o;
import radio.online.stations.player.core.database.StationDatabase;
import radio.online.stations.player.core.model.Station;
import app.radio.stations.online.common.media.MediaSessionCallback;

import com.z9.jur.romanianradiostations.romaniaradio.R;
import com.z9.jur.romanianradiostations.romaniaradio.activity.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Started, never bound: control arrives through start-command actions, local broadcasts, the media
 * session callback, and the static helpers below that take the service instance.
 */
public class ForegroundMusicService extends Service {

	/**
	 * Counts successful player builds since the last onDestroy. onStartCommand builds a player
	 * only while it is 0, so later start commands just run their action. It stays 0 while no URL
	 * is stored, so each start command retries the build.
	 */
	public static int activeCount = 0;
	/**
	 * Static, so its value outlives a single instance until onDestroy resets it. Every play-pause
	 * toggle reads it, and createRemoteViews picks the button icon from it.
	 */
	public static boolean paused = false;

	public PhoneStateListenerImpl phoneStateListener;
	public AudioManager audioManager;
	public ComponentName mediaButtonComponent;
	public SharedPreferences preferences;
	/**
	 * Replaced by each successful initializePlayer call after the old one is released. It is null
	 * until a URL is stored and after onDestroy.
	 */
	public i player;
	/**
	 * Reused by every notify call with id 1. Each update swaps in new content views and reposts
	 * it, which replaces the shown notification.
	 */
	public Notification notification;
	public NoisyAudioReceiver noisyReceiver;
	public MediaSession mediaSession;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null offers no binding to clients.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The notification must exist before startForeground puts the service in the foreground
		// under id 1, the same id every later update uses.
		notification = createNotification();
		startForeground(1, notification);

		// This is the same file initializePlayer opens by name, so station values written through
		// this field are the ones it reads.
		preferences = getSharedPreferences("RomanianRadioOnline", Context.MODE_PRIVATE);

		try {

			// Wrapped so a failing listener step does not abort onCreate. A throw skips the steps
			// after it in setupListeners, leaving later fields such as mediaSession null.
			setupListeners();

		} catch (Exception exception) {
			// Listener setup is best effort.
		}

		// Lets a count-down timer stop the service through countDownReceiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(countDownReceiver, new IntentFilter("BROADCAST_BETWEEN_COUNT_DOWN_TIMER_SERVICE_AND_FOREGROUND_MUSIC_SERVICE"));

		// The relay receiver is only registered where setupListeners uses the legacy AudioManager
		// media-button registration.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

			LocalBroadcastManager.getInstance(this).registerReceiver(mediaButtonReceiver, new IntentFilter("BROADCAST_BETWEEN_MEDIA_BUTTON_INTENT_RECEIVER_AND_FOREGROUND_MUSIC_SERVICE"));
		}
	}

	public final void setupListeners() {


		// Noisy.
		{
			// Pauses when audio output is about to become noisy, as when headphones are unplugged.
			// onDestroy unregisters this same instance.
			noisyReceiver = new NoisyAudioReceiver();
			IntentFilter noisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			registerReceiver(noisyReceiver, noisyIntentFilter);

		}


		// Phone listener.
		{
			// The same listener object is detached in onDestroy by listening with LISTEN_NONE.
			phoneStateListener = new PhoneStateListenerImpl();
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}


		// Media button listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			MediaSession.Callback callback = new MediaSessionCallback(this);

			mediaSession = new MediaSession(this, "MusicService");

			// The flags ask the system to route media buttons and transport controls to the
			// session. It only receives them once setActive(true) is called.
			mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

			mediaSession.setCallback(callback);

			mediaSession.setActive(true);

		} else {

			// Before Lollipop, media buttons are delivered to the MediaButtonIntentReceiver
			// component. onDestroy unregisters the same component.
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			mediaButtonComponent = new ComponentName(this, MediaButtonIntentReceiver.class);

			audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// First-start work: build the player and post the notification with the stored station
		// icon.
		if (activeCount == 0) {

			initializePlayer();

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			if (notification == null) {

				notification = createNotification();
			}

			// An empty icon id makes createRemoteViews use the stored icon id.
			notification.contentView = createRemoteViews("");

			if (notificationManager != null) {

				notificationManager.notify(1, notification);
			}
		}

		// Actions come from the notification buttons built in createRemoteViews, and matching
		// ignores case. An intent without an action only triggers the first-start work above.
		if (intent != null && intent.getAction() != null) {

			if (intent.getAction().equalsIgnoreCase("action_notification_exit")) {

				// stopSelf leads to onDestroy, which releases the player and removes the
				// notification.
				stopSelf();

			} else if (intent.getAction().equalsIgnoreCase("action_notification_play_pause")) {

				if (paused) {
					play();
				} else {
					pause();
				}

			} else if (intent.getAction().equalsIgnoreCase("action_notification_fast_forward")) {

				nextStation();

			} else if (intent.getAction().equalsIgnoreCase("action_notification_rewind")) {

				previousStation();
			}

		}

		// If the process is killed, the system does not recreate the service on its own.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Builds the base notification. Its content views are replaced later by createRemoteViews.
	 */
	public final Notification createNotification() {

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// From O on, a notification must name a channel, so the channel is created once when
			// absent. It has low importance and no sound, so the frequent reposts make no noise.
			if (notificationManager.getNotificationChannel("Romanian radio stations channel") == null) {

				NotificationChannel channel = new NotificationChannel("Romanian radio stations channel", "Romanian radio stations channel", NotificationManager.IMPORTANCE_LOW);

				channel.setDescription("Romanian radio stations channel");

				channel.setSound(null, null);

				notificationManager.createNotificationChannel(channel);
			}

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Romanian radio stations channel");

			Intent notificationIntent = new Intent(this, MainActivity.class);

			notificationIntent.setAction(Intent.ACTION_MAIN);

			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			// Tapping the notification opens MainActivity as a launcher start.
			PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

			builder.setContentTitle("Romanian radio stations");

			builder.setSmallIcon(R.mipmap.ic_launcher);

			builder.setContentText(getString(R.string.app_name));

			builder.setAutoCancel(false);

			builder.setContentIntent(intent);

			builder.setTicker("Romanian radio stations");

			return builder.build();

		} else {

			// Before O no channel exists, so the same launch intent goes onto a plain
			// Notification.Builder.
			Intent notificationIntent = new Intent(this, MainActivity.class);

			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

			Notification.Builder builder = new Notification.Builder(getApplicationContext())
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle("Romanian radio stations")
					.setContentText("Radio stations")
					.setContentIntent(intent);

			return builder.build();
		}
	}

	/**
	 * Stops the whole service only when the stop extra is true. A missing extra reads as false and
	 * is ignored.
	 */
	public BroadcastReceiver countDownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {

				boolean stopMusic = intent.getBooleanExtra("BROADCAST_BETWEEN_COUNT_DOWN_TIMER_SERVICE_AND_FOREGROUND_MUSIC_SERVICE_STOP_MUSIC", false);

				if (stopMusic) {

					stopService(ForegroundMusicService.this);
				}
			}
		}
	};

	/**
	 * Acts only before Lollipop and only when o.a returns true for this service class. The message
	 * extra picks the action, and a string matching no case does nothing.
	 */
	public BroadcastReceiver mediaButtonReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && o.a(ForegroundMusicService.class, getApplicationContext())) {

				String wirelessState = intent.getStringExtra("BROADCAST_BETWEEN_MEDIA_BUTTON_INTENT_RECEIVER_AND_FOREGROUND_MUSIC_SERVICE_WIRELESS_STATE_MESSAGE");

				switch (wirelessState) {
					case    "PLAY_OR_PAUSE_RADIO_STATION":		if (paused) {
																	play();
																} else {
																	pause();
																}
																break;
					case    "FAST_FOWARD_RADIO_STATION":		fastForwardStation(ForegroundMusicService.this);
																break;
					case    "REWIND_RADIO_STATION":    			rewindStation(ForegroundMusicService.this);
																break;
				}
			}
		}
	};

	/**
	 * Static entry points that forward to the instance methods. The inner receivers and listeners
	 * call them with the outer service.
	 */
	public static void pausePlayback(ForegroundMusicService context) {
		context.pause();
	}

	public static void rewindStation(ForegroundMusicService context) {
		context.previousStation();
	}

	public static void fastForwardStation(ForegroundMusicService context) {
		context.nextStation();
	}

	/**
	 * True only with an active network that is both connected and available. A null network info,
	 * as with no network at all, gives false.
	 */
	public static boolean isNetworkAvailable(ForegroundMusicService context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
	}

	@Override
	public void onDestroy() {

		// The player gets b(false) before release. Clearing the field lets play or a new start
		// build a new one.
		if (player != null) {
			((b_2) player).b(false);
			player.release();
			player = null;
		}

		// Reset because both fields are static and outlive this instance. The next start of the
		// service then builds a player again and starts unpaused.
		activeCount = 0;
		paused = false;

		unregisterReceiver(noisyReceiver);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {

			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		// If no session exists, including when setup threw before building it, the legacy branch
		// runs. Its null check skips unregistering a media button component that was never
		// registered.
		if (mediaSession == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

			if (audioManager != null) {

				audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
			}

			LocalBroadcastManager.getInstance(this).unregisterReceiver(mediaButtonReceiver);

		} else {

			mediaSession.setActive(false);

			mediaSession.release();
		}

		LocalBroadcastManager.getInstance(this).unregisterReceiver(countDownReceiver);

		// Removes the foreground notification with id 1.
		stopForeground(true);
	}

	/**
	 * Resuming rebuilds the player from the stored URL instead of continuing the old one, since
	 * initializePlayer releases the old player first. The notification and activity are then told
	 * the new state.
	 */
	public final void play() {

		paused = false;

		initializePlayer();

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		notification.contentView = createRemoteViews("");

		if (notificationManager != null) {

			notificationManager.notify(1, notification);
		}

		broadcastState();
	}

	/**
	 * Keeps the player but calls b(false) on it, sets paused, redraws the button as play and
	 * broadcasts the state. With a null player the flag still flips.
	 */
	public final void pause() {

		if (player != null) {

			((b_2) player).b(false);
		}

		paused = true;

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		notification.contentView = createRemoteViews("");

		if (notificationManager != null) {

			notificationManager.notify(1, notification);
		}

		broadcastState();
	}

	/**
	 * Steps one station back in the list the user sees. That list is the favourites or all
	 * stations, filtered by MainActivity.currentSearchQuery with a case-insensitive substring
	 * match.
	 */
	public final void previousStation() {

		StationDatabase stationDatabase = new StationDatabase(ForegroundMusicService.this);
		List<Station> allStations;

		if (preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false)) {

			allStations = stationDatabase.getFavouriteStations();

		} else {

			allStations = stationDatabase.getAllStations();
		}

		List<Station> filteredStations = new ArrayList<>();

		for (Station station : allStations) {

			if (station.name.toUpperCase().contains(MainActivity.currentSearchQuery.toUpperCase())) {

				filteredStations.add(station);
			}
		}

		String stationIconId = "";

		boolean found = false;

		// The stored position may belong to a different list, so the current station is found
		// again by name, ignoring case. The first match wins.
		String currentSelectedStationName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");

		if (!currentSelectedStationName.equals("")) {

			for (int i = 0; i < filteredStations.size(); ++i) {

				if (filteredStations.get(i).name.toUpperCase().equals(currentSelectedStationName.toUpperCase())) {

					preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", i).apply();

					found = true;

					break;
				}
			}
		}

		// -1 marks that the current station is not in this list.
		if (!found) {

			preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1).apply();
		}

		// With no matching station nothing is selected and the icon id stays empty, so the
		// notification falls back to the stored icon.
		if (filteredStations.size() > 0) {

			int selectedStationPosition = preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1);

			// Stepping back wraps. With 5 stations and the current one at index 3, the new index
			// is 2. At index 0, the index -1 fails the check and the last station, index 4, is
			// chosen. A station not found (-1) also goes to the last one.
			if (selectedStationPosition != -1) {

				if (filteredStations.size() > selectedStationPosition - 1 && selectedStationPosition - 1 >= 0) {

					Station currentStation = filteredStations.get(selectedStationPosition - 1);

					selectStation(currentStation, selectedStationPosition - 1);

					stationIconId = currentStation.iconId;

				} else if (filteredStations.size() > 0) {

					Station currentStation = filteredStations.get(filteredStations.size() - 1);

					selectStation(currentStation, filteredStations.size() - 1);

					stationIconId = currentStation.iconId;
				}

			} else if (filteredStations.size() > 0) {

				Station currentStation = filteredStations.get(filteredStations.size() - 1);

				selectStation(currentStation, filteredStations.size() - 1);

				stationIconId = currentStation.iconId;
			}
		}

		// The notification is redrawn here with the new station's icon, because selectStation does
		// not touch it.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		notification.contentView = createRemoteViews(stationIconId);

		if (notificationManager != null) {

			notificationManager.notify(1, notification);
		}
	}

	/**
	 * Stores the chosen station as current, then builds a new player for it. The URL has to be
	 * written before initializePlayer, which reads it back from the preferences. apply updates the
	 * in-memory values at once, so that read sees the new URL.
	 */
	public final void selectStation(Station station, int indexNumber) {

		if (player != null) {
			((b_2) player).b(false);
		}

		preferences.edit().putString("CURRENT_RADIO_STATION_ICON_ID", station.iconId).apply();
		preferences.edit().putString("CURRENT_RADIO_STATION_NAME", station.name).apply();
		preferences.edit().putString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", station.urlAddress).apply();
		preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", indexNumber).apply();

		initializePlayer();

		broadcastState();
	}

	/**
	 * Sends only the paused flag. Buffering state goes out separately from the player listener
	 * under the same action.
	 */
	public final void broadcastState() {

		Intent intent = new Intent("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE");

		intent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE_IS_PAUSED", paused);

		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	/**
	 * Builds fresh notification content from the given or stored icon and the current paused flag,
	 * wiring each button to an action on this service.
	 */
	public final RemoteViews createRemoteViews(String stationIconId) {

		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_small_player_service);

		// An empty icon id falls back to the stored one. "default", or an id with no matching
		// drawable (getIdentifier returns 0), shows the default logo.
		if (stationIconId.equals("")) {

			stationIconId = preferences.getString("CURRENT_RADIO_STATION_ICON_ID", "");
		}

		boolean contains = false;

		if (!stationIconId.equals("default") && !stationIconId.equals("")) {

			int radioStationIconSourceId = getResources().getIdentifier(stationIconId, "drawable", getPackageName());

			if (radioStationIconSourceId != 0) {

				contains = true;

				remoteViews.setImageViewResource(R.id.notification_small_player_radio_icon, radioStationIconSourceId);
			}
		}

		if (!contains) {

			remoteViews.setImageViewResource(R.id.notification_small_player_radio_icon, R.drawable.ic_default_radio_station_logo);
		}

		// The button shows what a tap will do: play while paused, pause while playing.
		if (paused) {
			remoteViews.setImageViewResource(R.id.notification_small_player_play_pause_button, R.drawable.exo_controls_play);
		} else {
			remoteViews.setImageViewResource(R.id.notification_small_player_play_pause_button, R.drawable.exo_controls_pause);
		}

		remoteViews.setImageViewResource(R.id.notification_small_player_rewind_button, R.drawable.exo_controls_rewind);
		remoteViews.setImageViewResource(R.id.notification_small_player_forward_button, R.drawable.exo_controls_fastforward);
		remoteViews.setImageViewResource(R.id.notification_small_player_exit_button, R.drawable.ic_close_white);

		// All four pending intents share request code 1 and this component. Only the action
		// differs, which is enough for Android to keep them as separate pending intents rather
		// than one.
		Intent intent = new Intent(getApplicationContext(), ForegroundMusicService.class);

		intent.setAction("action_notification_fast_forward");
		PendingIntent pendingIntentFastForward = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.notification_small_player_forward_button, pendingIntentFastForward);

		intent.setAction("action_notification_rewind");
		PendingIntent pendingIntentRewind = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.notification_small_player_rewind_button, pendingIntentRewind);

		intent.setAction("action_notification_play_pause");
		PendingIntent pendingIntentPlayPause = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.notification_small_player_play_pause_button, pendingIntentPlayPause);

		intent.setAction("action_notification_exit");
		PendingIntent pendingIntentExit = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.notification_small_player_exit_button, pendingIntentExit);

		return remoteViews;
	}

	/**
	 * Mirror of previousStation, stepping forward with wrap-around. With 5 stations, index 2 goes
	 * to 3 and index 4 goes to 0. A station not in the list, stored as -1, starts at index 0.
	 */
	public final void nextStation() {

		StationDatabase stationDatabase = new StationDatabase(ForegroundMusicService.this);
		List<Station> allStations;

		if (preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false)) {

			allStations = stationDatabase.getFavouriteStations();

		} else {

			allStations = stationDatabase.getAllStations();
		}

		List<Station> filteredStations = new ArrayList<>();

		for (Station station : allStations) {

			if (station.name.toUpperCase().contains(MainActivity.currentSearchQuery.toUpperCase())) {

				filteredStations.add(station);
			}
		}

		boolean found = false;

		String stationIconId = "";

		String currentSelectedStationName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");

		if (!currentSelectedStationName.equals("")) {

			for (int i = 0; i < filteredStations.size(); ++i) {

				if (filteredStations.get(i).name.toUpperCase().equals(currentSelectedStationName.toUpperCase())) {

					preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", i).apply();

					found = true;

					break;
				}
			}
		}

		if (!found) {

			preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1).apply();
		}

		if (filteredStations.size() > 0) {

			int selectedStationPosition = preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1);

			if (selectedStationPosition != -1) {

				if (filteredStations.size() > selectedStationPosition + 1) {

					Station currentStation = filteredStations.get(selectedStationPosition + 1);

					selectStation(currentStation, selectedStationPosition + 1);

					stationIconId = currentStation.iconId;

				} else if (filteredStations.size() > 0) {

					Station currentStation = filteredStations.get(0);

					selectStation(currentStation, 0);

					stationIconId = currentStation.iconId;
				}

			} else if (filteredStations.size() > 0) {

				Station currentStation = filteredStations.get(0);

				selectStation(currentStation, 0);

				stationIconId = currentStation.iconId;
			}
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		notification.contentView = createRemoteViews(stationIconId);

		if (notificationManager != null) {

			notificationManager.notify(1, notification);
		}

	}

	public static void stopService(ForegroundMusicService context) {
		context.stopSelf();
	}

	/**
	 * Builds a new player for the stored URL and hands it a media source and a listener. With no
	 * URL stored it does nothing, leaving the player, activeCount and paused unchanged.
	 */
	public final void initializePlayer() {

		SharedPreferences sharedPreferences = getSharedPreferences("RomanianRadioOnline", Context.MODE_PRIVATE);

		String url = sharedPreferences.getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", "");

		if (!url.equals("")) {

			c.b.b.a.r0.o bandwidthMeter = new c.b.b.a.r0.o(1000000L, 2000, c.b.b.a.s0.e.a);

			c.b.b.a.p0.a_2.a_3 trackSelectionFactory = new c.b.b.a.p0.a_2.a_3();

			c_2 trackSelector = new c_2(trackSelectionFactory);

			Context applicationContext = getApplicationContext();

			g renderersFactory = new g(applicationContext);

			c.b.b.a.e loadControl = new c.b.b.a.e();

			// This looper is also captured by the error handler below, which posts probe results
			// back onto it.
			Looper looper = a0.a();

			c.b.b.a.f0.a_2.a_3 analyticsCollectorFactory = new c.b.b.a.f0.a_2.a_3();

			c.b.b.a.r0.e sharedBandwidthMeter = a.a.a.a.a_2.c();

			// The previous player is released before it is replaced, so its threads and listeners
			// go with it.
			if (player != null) {
				player.release();
			}

			player = new d0(applicationContext, renderersFactory, trackSelector, loadControl, null, sharedBandwidthMeter, analyticsCollectorFactory, looper);

			String applicationName = ForegroundMusicService.class.getSimpleName();

			String applicationVersion = "?";

			try {

				String packageName = getPackageName();

				PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);

				applicationVersion = packageInfo.versionName;

			} catch (PackageManager.NameNotFoundException exception) {
				// Version stays "?".
			}

			// The user agent reads class name, package versionName or "?", the Android release and
			// a fixed library tag, as in ForegroundMusicService/versionName (Linux;Android
			// release) ExoPlayerLib/2.9.6.
			String userAgent = applicationName + "/" + applicationVersion + " (Linux;Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/" + "2.9.6";

			q dataSourceFactory = new q(this, userAgent, bandwidthMeter);

			Uri uri = Uri.parse(url);

			// The choice rests on a case-sensitive suffix. A URL ending in .m3u8 gets the
			// playlist-based source l. Anything else, including .M3U8 or a query string after
			// .m3u8, gets r.
			if (url.endsWith(".m3u8")) {

				c.b.b.a.n0.f0.d hlsDataSourceFactory = new c.b.b.a.n0.f0.d(dataSourceFactory);

				c.b.b.a.n0.f0.r.b_2 playlistParserFactory = new c.b.b.a.n0.f0.r.b_2();

				c.b.b.a.n0.f0.r.i.a_2 playlistTrackerFactory = c.b.b.a.n0.f0.r.c_2.q;

				h extractorFactory = h.a;

				t loadErrorHandlingPolicy = new t();

				c.b.b.a.n0.o sequenceableLoaderFactory = new c.b.b.a.n0.o();

				l mediaSource =  new l(uri, hlsDataSourceFactory, extractorFactory, sequenceableLoaderFactory, loadErrorHandlingPolicy,
						playlistTrackerFactory.a(hlsDataSourceFactory, loadErrorHandlingPolicy, playlistParserFactory), false, null, null);

				player.a(mediaSource);

			} else {

				c.b.b.a.j0.e extractorsFactory = new c.b.b.a.j0.e();

				t loadErrorHandlingPolicy = new t();

				a.a.a.a.a_2.b(true);

				r mediaSource = new r(uri, dataSourceFactory, extractorsFactory, loadErrorHandlingPolicy, null, 1048576, null, null);

				player.a(mediaSource);
			}

			player.a(true);

			// Counted only on this path, which marks that a player exists so onStartCommand does
			// not build another.
			++activeCount;

			paused = false;

			// The listener reports buffering to the activity and handles errors. The other
			// callbacks are left empty.
			player.a(new x.b_2() {
				@Override
				public void a(boolean playWhenReady, int playbackState) {

					// 2 is the buffering playback state.
					if (player.D() == 2) {

						// While offline the buffering broadcast is skipped and only a toast is
						// shown.
						if (!isNetworkAvailable(ForegroundMusicService.this)) {

							Toast.makeText(getApplicationContext(), "Check your internet connection", Toast.LENGTH_LONG).show();

							return;
						}

						Intent intent = new Intent("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE");

						intent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE_IS_BUFFERING", true);

						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

					} else {

						Intent intent = new Intent("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE");

						intent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE_IS_BUFFERING", false);

						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
					}
				}

				@Override
				public void a(c.b.b.a.h error) {

					// Errors are ignored while offline or paused. Otherwise the URL is probed on a
					// background thread: HTTP 200 restarts the same station, and any other response
					// code or exception stops the service. The answer is acted on here on the
					// player's thread, and only while this player is still current and not paused.
					if (!isNetworkAvailable(ForegroundMusicService.this) || paused) {
						return;
					}

					// This is the player current at failure time. If a station change replaces
					// player before the probe answers, the check below drops the stale answer.
					final i failedPlayer = player;
					// Posting to the player's looper moves the answer off the probe thread before
					// it touches service state.
					final Handler handler = new Handler(looper);

					new Thread(new Runnable() {
						@Override
						public void run() {

							int responseCode = -1;

							try {

								HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();

								responseCode = connection.getResponseCode();

								connection.disconnect();

							} catch (Exception exception) {
								// responseCode stays -1, which stops the service.
							}

							final int probedResponseCode = responseCode;

							handler.post(new Runnable() {
								@Override
								public void run() {

									if (player != failedPlayer || paused) {
										return;
									}

									if (probedResponseCode == 200) {

										updateStation(ForegroundMusicService.this);

									} else {

										stopSelf();
									}
								}
							});
						}
					}).start();
				}

				@Override
				public void a(w playbackParameters) {

				}

				@Override
				public void a(boolean isLoading) {

				}

				@Override
				public void a(int repeatMode) {

				}

				@Override
				public void a() {

				}

				@Override
				public void a(b0 trackGroups, c.b.b.a.p0.h trackSelections) {

				}

				@Override
				public void a(e0 timeline, Object manifest, int reason) {

				}
			});
		}
	}

	/**
	 * Restarts the current station from its stored values. The four values are rewritten
	 * unchanged, a new player is built from the stored URL, and the notification is redrawn with
	 * the stored icon. A missing position reads as 0.
	 */
	public static void updateStation(ForegroundMusicService context) {

		String id = context.preferences.getString("CURRENT_RADIO_STATION_ICON_ID", "");
		String name = context.preferences.getString("CURRENT_RADIO_STATION_NAME", "");
		String link = context.preferences.getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", "");
		int position = context.preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", 0);

		if (context.player != null) {

			((b_2) context.player).b(false);
		}

		context.preferences.edit().putString("CURRENT_RADIO_STATION_ICON_ID", id).apply();
		context.preferences.edit().putString("CURRENT_RADIO_STATION_NAME", name).apply();
		context.preferences.edit().putString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", link).apply();
		context.preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", position).apply();

		context.initializePlayer();

		context.broadcastState();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

		context.notification.contentView = context.createRemoteViews(id);

		if (notificationManager != null) {

			notificationManager.notify(1, context.notification);
		}
	}

	/**
	 * Calls pause, not a toggle, so an already paused stream stays paused.
	 */
	public class NoisyAudioReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				pausePlayback(ForegroundMusicService.this);
			}
		}
	}

	/**
	 * Only a ringing call pauses. Answering or ending a call does not resume playback.
	 */
	public class PhoneStateListenerImpl extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			if (state == TelephonyManager.CALL_STATE_RINGING) {

				pausePlayback(ForegroundMusicService.this);
			}
		}
	}

	/**
	 * Acts once per press: key repeats and key-up events are ignored, so a held key does not
	 * toggle repeatedly. Play, pause, play-pause and stop each toggle by the paused flag, previous
	 * and next switch station, and other key codes do nothing.
	 */
	public final void handleKeyEvent(KeyEvent keyEvent, int keyAction, int keyCode) {

		if (keyEvent.getRepeatCount() == 0 && keyAction == KeyEvent.ACTION_DOWN) {

			switch (keyCode) {

				case KeyEvent.KEYCODE_MEDIA_PLAY:

							if (paused) {
								play();
							} else {
								pause();
							}
							break;

				case KeyEvent.KEYCODE_MEDIA_PAUSE:

							if (paused) {
								play();
							} else {
								pause();
							}
							break;

				case KeyEvent.KEYCODE_MEDIA_PREVIOUS: previousStation();
							break;
				case KeyEvent.KEYCODE_MEDIA_NEXT: nextStation();
							break;

				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
							if (paused) {
								play();
							} else {
								pause();
							}
							break;

				case KeyEvent.KEYCODE_MEDIA_STOP:
							if (paused) {
								play();
							} else {
								pause();
							}
							break;
			}
		}
	}

	/**
	 * Static entry that forwards a media key to handleKeyEvent on the given service instance.
	 */
	public static void dispatchKeyEvent(ForegroundMusicService context, KeyEvent keyEvent, int keyAction, int keyCode) {

		context.handleKeyEvent(keyEvent, keyAction, keyCode);
	}
}
