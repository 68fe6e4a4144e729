// Stand-in for ExoPlayer 2.9.6's DefaultHlsPlaylistTracker (compiled name c.b.b.a.n0.f0.r.c_2);
// c_2.q is its factory.
package c.b.b.a.n0.f0.r;

import c.b.b.a.n0.f0.d;
import c.b.b.a.r0.t;

public class c_2 implements i {

    public static final i.a_2 q = new i.a_2() {
        @Override
        public i a(d dataSourceFactory, t loadErrorHandlingPolicy, b_2 playlistParserFactory) {
            // The returned tracker loads no playlists, unlike the library's.
            return new c_2();
        }
    };
}
