/*
 * Polls the current station's stream on a background thread, splits the title it finds into artist
 * and title, and publishes the pair. onProgressUpdate then broadcasts each pair from the main
 * thread. Every round rereads the loop conditions and the station URL, so the task ends on its own
 * once a condition fails.
 */
package radio.online.stations.player.core.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import c.b.b.b.d.n.o;

import com.z9.jur.romanianradiostations.romaniaradio.service.ForegroundMusicService;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * While MainActivity is visible and the music service runs, reads the current station's ICY
 * metadata every few seconds and sends the artist and title to MainActivity's metadataReceiver.
 */
public class ServiceStateTask extends AsyncTask<Void, String, Void> {

    private final Context context;

    public ServiceStateTask(Context context) {
        // The application context is kept so that this long-running task does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {

        SharedPreferences preferences = context.getSharedPreferences("RomanianRadioOnline", Context.MODE_PRIVATE);

        // Both conditions are checked before every read; once either is false, the task returns.
        while (preferences.getBoolean("SHARED_PREFERENCES_IS_MAIN_ACTIVITY_RUNNING", false)
                && o.a(ForegroundMusicService.class, context)) {

            // The URL is read each round, since the station can change while the task runs.
            String streamTitle = readStreamTitle(preferences.getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", ""));

            if (streamTitle != null) {

                // "Artist - Title" is split at the first separator. Without one, all of it is the
                // artist and the title is empty.
                int separator = streamTitle.indexOf(" - ");

                if (separator < 0) {
                    publishProgress(streamTitle, "");
                } else {
                    // Example: "A - B - C" gives artist "A" and title "B - C". The 3 skips the
                    // separator's length.
                    publishProgress(streamTitle.substring(0, separator), streamTitle.substring(separator + 3));
                }
            }

            try {
                // Five seconds pass between reads. An interrupt ends the loop instead of polling
                // again.
                Thread.sleep(5000);
            } catch (InterruptedException exception) {
                break;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... songInfo) {

        // Runs on the main thread with the two values from publishProgress: index 0 is the artist,
        // index 1 the title.
        Intent intent = new Intent("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA");
        intent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_ARTIST_NAME", songInfo[0]);
        intent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_TITLE_NAME", songInfo[1]);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Asks the stream for ICY metadata, skips icy-metaint bytes of audio and returns the
     * StreamTitle of the metadata block that follows, or null when there is none.
     */
    private static String readStreamTitle(String url) {

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // This header asks the server to interleave metadata into the stream. The icy-metaint
            // response header then gives the number of audio bytes between metadata blocks.
            connection.setRequestProperty("Icy-MetaData", "1");

            try {
                int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);

                // A missing or non-positive interval means there is no metadata to read.
                if (metaInt <= 0) {
                    return null;
                }

                DataInputStream stream = new DataInputStream(connection.getInputStream());
                // The first metaInt bytes are audio and are skipped. The next byte gives the block
                // length in units of 16; for example, a byte of 3 means a 48-byte block.
                stream.readFully(new byte[metaInt]);

                byte[] metadata = new byte[stream.readUnsignedByte() * 16];
                stream.readFully(metadata);

                String text = new String(metadata, "UTF-8");
                int start = text.indexOf("StreamTitle='");

                if (start < 0) {
                    return null;
                }
                start += "StreamTitle='".length();
                // The title ends at the closing quote and semicolon. If that pair is missing, the
                // result is null.
                int end = text.indexOf("';", start);

                return end < 0 ? null : text.substring(start, end);

            } finally {
                connection.disconnect();
            }

        } catch (IOException exception) {
            // Connection failures, and a stream that ends early (readFully throws EOFException),
            // give null, so the loop simply tries again next round.
            return null;
        }
    }
}
