// Stand-in for ExoPlayer 2.9.6's HlsPlaylistTracker (compiled name c.b.b.a.n0.f0.r.i) and its
// Factory (i.a_2).
package c.b.b.a.n0.f0.r;

import c.b.b.a.n0.f0.d;
import c.b.b.a.r0.t;

public interface i {

    interface a_2 {

        i a(d dataSourceFactory, t loadErrorHandlingPolicy, b_2 playlistParserFactory);
    }
}
