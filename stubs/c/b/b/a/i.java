// Stand-in for ExoPlayer 2.9.6's ExoPlayer interface (compiled name c.b.b.a.i), with only the
// members ForegroundMusicService calls.
package c.b.b.a;

public interface i {

    /** Prepares a plain stream. */
    void a(c.b.b.a.n0.r mediaSource);

    /** Prepares an HLS playlist. */
    void a(c.b.b.a.n0.f0.l mediaSource);

    /** Sets play-when-ready. */
    void a(boolean playWhenReady);

    /** Adds an event listener. */
    void a(x.b_2 listener);

    /** The playback state: 1 idle, 2 buffering, 3 ready, 4 ended. */
    int D();

    /** Stops playback for good and drops the listeners. */
    void release();
}
