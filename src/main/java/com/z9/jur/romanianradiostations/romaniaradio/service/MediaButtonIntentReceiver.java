/*
 * Turns a media button key-down into one of three command strings and sends it in a local
 * broadcast. Other actions, key-up events and all other keys are ignored.
 */
package com.z9.jur.romanianradiostations.romaniaradio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Below API 21, media buttons reach this receiver, which hands a key press to ForegroundMusicService
 * as a local broadcast.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}

		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

		// Only key-down is used. A single press delivers both a down and an up event, so this
		// gives exactly one command per press.
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}

		String wirelessState;

		// Play/pause, next and previous each map to a command string; any other key returns
		// without sending anything.
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:	wirelessState = "PLAY_OR_PAUSE_RADIO_STATION";
													break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:		wirelessState = "FAST_FOWARD_RADIO_STATION";
													break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:	wirelessState = "REWIND_RADIO_STATION";
													break;
			default:								return;
		}

		// Local broadcasts are matched by action, so this action and the extra name must match
		// what the listening side registers.
		Intent stateIntent = new Intent("BROADCAST_BETWEEN_MEDIA_BUTTON_INTENT_RECEIVER_AND_FOREGROUND_MUSIC_SERVICE");
		stateIntent.putExtra("BROADCAST_BETWEEN_MEDIA_BUTTON_INTENT_RECEIVER_AND_FOREGROUND_MUSIC_SERVICE_WIRELESS_STATE_MESSAGE", wirelessState);
		LocalBroadcastManager.getInstance(context).sendBroadcast(stateIntent);
	}
}
