/*
 * Reads a minute count from a text field and either starts CountDownTimerService with it or stops
 * that service, then closes the screen. Both buttons share one click handler, which branches on
 * the clicked view's id.
 */
package com.z9.jur.romanianradiostations.romaniaradio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.z9.jur.romanianradiostations.romaniaradio.R;
import com.z9.jur.romanianradiostations.romaniaradio.service.CountDownTimerService;

/**
 * The sleep timer screen: the music stops after the minutes entered.
 */
public class SleepTimerActivity extends AppCompatActivity implements View.OnClickListener {

    public EditText minutesText;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sleep_timer);

        minutesText = findViewById(R.id.activity_sleep_timer_et_minutes);

        findViewById(R.id.activity_sleep_timer_btn_start).setOnClickListener(this);
        findViewById(R.id.activity_sleep_timer_btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // One explicit intent serves both branches. With the minutes extra it starts the timer;
        // without it, it only names the service to stop.
        Intent timerIntent = new Intent(this, CountDownTimerService.class);

        if (v.getId() == R.id.activity_sleep_timer_btn_start) {

            // The field takes at most four digits, so the number always parses.
            String text = minutesText.getText().toString();
            // An empty field counts as zero, which the check below turns into a warning instead of
            // a timer. For example, "15" sends 15 minutes.
            int minutes = text.equals("") ? 0 : Integer.parseInt(text);

            if (minutes <= 0) {

                Toast.makeText(getApplicationContext(), R.string.activity_sleep_timer_no_minutes, Toast.LENGTH_LONG).show();
                // Returning before finish keeps the screen open, so the user can enter a value.
                return;
            }

            timerIntent.putExtra(CountDownTimerService.EXTRA_MINUTES, minutes);
            startService(timerIntent);

        } else {

            // Any click other than start cancels a running countdown by stopping the service,
            // whose onDestroy cancels the timer.
            stopService(timerIntent);
        }
        finish();
    }
}
