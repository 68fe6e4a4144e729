// Stand-in for ExoPlayer 2.9.6's HlsMediaSource (compiled name c.b.b.a.n0.f0.l): an HLS playlist,
// its URI and the data-source factory that opens it.
package c.b.b.a.n0.f0;

import android.net.Uri;

import c.b.b.a.n0.f0.r.i;
import c.b.b.a.n0.o;
import c.b.b.a.r0.t;

public class l {

    public final Uri uri;
    public final d dataSourceFactory;

    /**
     * The other arguments are ignored here; the library's source uses them.
     */
    public l(Uri uri, d dataSourceFactory, h extractorFactory, o compositeSequenceableLoaderFactory,
             t loadErrorHandlingPolicy, i playlistTracker, boolean allowChunklessPreparation, Object tag, Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }
}
