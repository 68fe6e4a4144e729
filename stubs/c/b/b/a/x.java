// Stand-in for ExoPlayer 2.9.6's Player interface (compiled name c.b.b.a.x); only its
// EventListener (x.b_2) is used.
package c.b.b.a;

public interface x {

    interface b_2 {

        /** The playback state changed. */
        void a(boolean playWhenReady, int playbackState);

        /** Playback failed. */
        void a(h error);

        void a(w playbackParameters);

        void a(boolean isLoading);

        void a(int repeatMode);

        void a();

        void a(c.b.b.a.n0.b0 trackGroups, c.b.b.a.p0.h trackSelections);

        void a(e0 timeline, Object manifest, int reason);
    }
}
