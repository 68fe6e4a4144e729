/*
 * Each start request replaces the running countdown with a new one of the requested length. The
 * countdown lives only as long as the service, because onDestroy cancels it.
 */
package com.z9.jur.romanianradiostations.romaniaradio.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The sleep timer: counts the minutes given by SleepTimerActivity down, then tells
 * ForegroundMusicService to stop the music and stops itself.
 */
public class CountDownTimerService extends Service {

	public static final String EXTRA_MINUTES = "COUNT_DOWN_TIMER_SERVICE_MINUTES";

	public CountDownTimer countDownTimer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A second start cancels the first countdown, so a new sleep time replaces the old one
		// rather than adding to it.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		// A missing intent or missing extra gives zero minutes, which makes a timer that finishes
		// at once.
		int minutes = intent != null ? intent.getIntExtra(EXTRA_MINUTES, 0) : 0;

		// Minutes become milliseconds as a long; for example, 30 minutes gives 1,800,000 ms. The
		// one-second ticks do nothing.
		countDownTimer = new CountDownTimer(minutes * 60000L, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {

				// This action and extra name must match the ones the music service listens for, or
				// the stop request is lost.
				Intent stopIntent = new Intent("BROADCAST_BETWEEN_COUNT_DOWN_TIMER_SERVICE_AND_FOREGROUND_MUSIC_SERVICE");
				stopIntent.putExtra("BROADCAST_BETWEEN_COUNT_DOWN_TIMER_SERVICE_AND_FOREGROUND_MUSIC_SERVICE_STOP_MUSIC", true);
				LocalBroadcastManager.getInstance(CountDownTimerService.this).sendBroadcast(stopIntent);

				stopSelf();
			}
		};
		countDownTimer.start();

		// Not sticky: if the system kills the service, the countdown is not restarted.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {

		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
}
