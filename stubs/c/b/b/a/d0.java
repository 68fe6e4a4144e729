// Stand-in for ExoPlayer 2.9.6's SimpleExoPlayer (compiled name c.b.b.a.d0). It does a stream
// client's work without decoding or sound: a prepared source's URI is opened over HTTP on a
// background thread with the data-source factory's user agent, its bytes are read and discarded,
// and state changes and errors reach the listeners on the looper the player was built with.
package c.b.b.a;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import c.b.b.a.r0.q;

public class d0 extends b_2 implements i {

    private final Handler handler;
    private final List<x.b_2> listeners = new CopyOnWriteArrayList<>();
    private int playbackState = 1;
    private boolean playWhenReady;
    private volatile Thread loader;
    private volatile HttpURLConnection connection;

    /**
     * Only the looper is used, unlike the library's player, which builds renderers, track
     * selection and load control from the other arguments.
     */
    public d0(Context context, g renderersFactory, c.b.b.a.p0.c_2 trackSelector, e loadControl, Object drmSessionManager,
              c.b.b.a.r0.e bandwidthMeter, c.b.b.a.f0.a_2.a_3 analyticsCollectorFactory, Looper looper) {
        handler = new Handler(looper);
    }

    @Override
    public void a(c.b.b.a.n0.r mediaSource) {
        open(mediaSource.uri, mediaSource.dataSourceFactory);
    }

    @Override
    public void a(c.b.b.a.n0.f0.l mediaSource) {
        open(mediaSource.uri, mediaSource.dataSourceFactory.dataSourceFactory);
    }

    @Override
    public void a(boolean playWhenReady) {
        // Only stores the flag, unlike the library, which also pauses or resumes output and
        // notifies listeners of a change.
        this.playWhenReady = playWhenReady;
    }

    @Override
    public void a(x.b_2 listener) {
        listeners.add(listener);
    }

    @Override
    public int D() {
        return playbackState;
    }

    @Override
    public void b(boolean reset) {
        loader = null;
        HttpURLConnection openConnection = connection;
        if (openConnection != null) {
            openConnection.disconnect();
        }
        // Goes idle without notifying listeners and ignores reset, unlike the library's stop,
        // which reports the idle state.
        playbackState = 1;
    }

    @Override
    public void release() {
        b(false);
        listeners.clear();
    }

    private void open(final Uri uri, final q dataSourceFactory) {
        b(false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                load(uri, dataSourceFactory.userAgent);
            }
        });
        loader = thread;
        report(2, null);
        thread.start();
    }

    private void load(Uri uri, String userAgent) {
        Thread thread = Thread.currentThread();
        try {
            HttpURLConnection openConnection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            openConnection.setRequestProperty("User-Agent", userAgent);
            connection = openConnection;
            int responseCode = openConnection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                throw new IOException("HTTP " + responseCode + " from " + uri);
            }
            InputStream stream = openConnection.getInputStream();
            report(3, null);
            byte[] buffer = new byte[8192];
            while (loader == thread && stream.read(buffer) != -1) {
                // Bytes are discarded: nothing is decoded or played.
            }
            if (loader == thread) {
                report(4, null);
            }
        } catch (IOException | RuntimeException exception) {
            // A connection closed by b(false) on another thread may fail in either way.
            if (loader == thread) {
                report(1, new h(exception));
            }
        }
    }

    private void report(final int state, final h error) {
        final Thread thread = loader;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loader != thread) {
                    return;
                }
                playbackState = state;
                for (x.b_2 listener : listeners) {
                    if (error != null) {
                        listener.a(error);
                    } else {
                        listener.a(playWhenReady, state);
                    }
                }
            }
        });
    }
}
